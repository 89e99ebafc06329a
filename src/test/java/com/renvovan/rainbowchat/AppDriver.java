package com.renvovan.rainbowchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoRecommendActivity;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import replacementserver.ReplacementServer;

/**
 * Drives the app under Robolectric as a phone would: starts the replacement server (once per JVM) and points the
 * app at it, launches the launcher activity, follows every activity the app starts (and hands results back when one
 * finishes), and offers the user's actions: click, type, dialog buttons, back.
 */
public class AppDriver
{
	private static class Screen
	{
		final ActivityController<? extends Activity> controller;
		final Intent startIntent;
		/** the activity that started this one (gets the result) */
		Activity opener;
		final int requestCode;
		/** for a TabActivity: the content activity of each tab shown so far, like LocalActivityManager keeps them */
		final java.util.Map<Integer, ActivityController<? extends Activity>> tabs = new java.util.HashMap<>();

		Screen(ActivityController<? extends Activity> controller, Intent startIntent, int requestCode)
		{
			this.controller = controller;
			this.startIntent = startIntent;
			this.requestCode = requestCode;
		}
	}

	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

	private final Deque<Screen> screens = new ArrayDeque<>();

	/** How the user answers the system's permission dialogs. */
	public boolean grantPermissions = true;

	private ShadowActivity.PermissionsRequest lastAnswered;

	private final java.util.Queue<File[]> picks = new java.util.ArrayDeque<>();

	/** The ViewPager page shown last by {@link #page} and the screen it is on. */
	private View pageView;
	private Activity pageOf;

	/** The latest intent the app sent to another app (gallery, camera, a map app, ...). */
	public Intent leftFor;

	/** Starts the replacement server once per JVM and sets the properties MyApplication reads. */
	public static synchronized void ensureServer() throws Exception
	{
		if(System.getProperty("HTTP_SERVER_ROOT_URL") != null)
			return;
		ReplacementServer server = ReplacementServer.start(0, 0);
		String host = "127.0.0.1:" + server.getHttpPort();
		System.setProperty("HTTP_SERVER_SCHEME", "http");
		System.setProperty("HTTP_SERVER_ROOT_URL", host);
		System.setProperty("HTTP_SERVER_JQ_URL", host);
		System.setProperty("IM_SERVER_IP", "127.0.0.1");
		System.setProperty("IM_SERVER_PORT", String.valueOf(server.getImPort()));
	}

	/** The end of the app's process: its IM connection goes (the next test's app starts a new one). */
	public static void endProcess()
	{
		ClientCoreSDK.getInstance().release();
	}

	/** Where the app's IM packets go while its network is down: a socket that never answers. */
	private static java.net.DatagramSocket deadEnd;

	/**
	 * The phone's network for the IM link goes down ({@code up} false: the app's packets to the IM server are lost,
	 * so nothing is acked) or comes back.
	 */
	public static synchronized void imNetwork(boolean up) throws Exception
	{
		if(deadEnd == null)
			deadEnd = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
		int port = up ? Integer.parseInt(System.getProperty("IM_SERVER_PORT")) : deadEnd.getLocalPort();
		java.lang.reflect.Field to = ClientCoreSDK.class.getDeclaredField("serverAddress");
		to.setAccessible(true);
		synchronized(ClientCoreSDK.getInstance())
		{
			to.set(ClientCoreSDK.getInstance(), new java.net.InetSocketAddress(System.getProperty("IM_SERVER_IP"), port));
		}
	}

	/** Launches the launcher activity the way the home screen does. */
	public Activity launch(Class<? extends Activity> launcher)
	{
		systemComponents();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
		screens.push(new Screen(Robolectric.buildActivity(launcher, intent).setup(), intent, -1));
		settle(300);
		return current();
	}

	/**
	 * Starts the app as on a phone where {@code uid} logged in before: the guide was seen and the login was saved
	 * (as HelpActivity and the login do), so AppStart logs in by itself; returns once the portal is shown.
	 */
	public Activity launchLoggedIn(String uid, String password)
	{
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(AppStart.SHAREDPREFERENCES_NAME, 0).edit().putBoolean("isFirstIn", false).commit();
		PreferencesToolkits.saveDefaultLoginName(app, new LoginInfoToSave(uid, password));
		launch(AppStart.class);
		if(!waitForScreen(MoRecommendActivity.class, 15000))
			throw new IllegalStateException("no portal after the auto-login: " + describe());
		return current();
	}

	/** Like the system: creates the app's content providers, and hands it the binder of its own services when it binds one. */
	@SuppressWarnings("unchecked")
	private static void systemComponents()
	{
		Application app = RuntimeEnvironment.getApplication();
		try
		{
			for(ProviderInfo pi : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
				Robolectric.buildContentProvider((Class<? extends ContentProvider>)Class.forName(pi.name)).create(pi);
			for(ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services)
			{
				Class<? extends Service> cls = (Class<? extends Service>)Class.forName(si.name);
				Intent intent = new Intent().setClassName(app, si.name);
				Service service = Robolectric.buildService(cls, intent).create().get();
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, si.name), service.onBind(intent));
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The screen in front (for a TabActivity: the content activity of its current tab). */
	public Activity current()
	{
		if(screens.isEmpty())
			return null;
		Screen top = screens.peek();
		if(top.controller.get() instanceof TabActivity)
		{
			ActivityController<? extends Activity> child = top.tabs.get(((TabActivity)top.controller.get()).getTabHost().getCurrentTab());
			if(child != null)
				return child.get();
		}
		return top.controller.get();
	}

	private Activity topActivity()
	{
		return screens.isEmpty() ? null : screens.peek().controller.get();
	}

	/**
	 * Robolectric's TabHost keeps the tab specs but starts no tab content; like the phone's LocalActivityManager, this
	 * starts (once) and resumes the content activity of the tab {@code index} of the TabActivity in front.
	 */
	public Activity tab(int index)
	{
		Screen top = screens.peek();
		TabHost host = ((TabActivity)top.controller.get()).getTabHost();
		ActivityController<? extends Activity> old = top.tabs.get(host.getCurrentTab());
		if(old != null && host.getCurrentTab() != index)
			old.pause();
		host.setCurrentTab(index);
		ActivityController<? extends Activity> child = top.tabs.get(index);
		if(child == null)
		{
			Intent intent = ((ShadowTabHost.ShadowTabSpec)Shadow.extract(tabSpecs(host).get(index))).getContentAsIntent();
			child = Robolectric.buildActivity(activityClass(intent), intent).setup();
			top.tabs.put(index, child);
			System.out.println("[app] shows tab " + index + ": " + child.get().getClass().getSimpleName());
		}
		else if(old != child)
			child.resume();
		settle(100);
		return child.get();
	}

	/** Runs the main looper for about {@code ms}, following new and finished activities. */
	public void settle(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			step();
			sleep(10);
		}
		while(System.currentTimeMillis() < end);
		step();
	}

	/** Runs the main looper until {@code cond} holds or {@code timeoutMs} passes; returns whether it holds. */
	public boolean waitFor(BooleanSupplier cond, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while(System.currentTimeMillis() < end)
		{
			step();
			if(cond.getAsBoolean())
				return true;
			sleep(20);
		}
		step();
		return cond.getAsBoolean();
	}

	/** Waits until the screen in front is of the given class. */
	public boolean waitForScreen(Class<? extends Activity> cls, long timeoutMs)
	{
		return waitFor(() -> cls.isInstance(current()), timeoutMs);
	}

	private void step()
	{
		shadowOf(Looper.getMainLooper()).idle();
		boolean changed = true;
		while(changed)
		{
			changed = false;
			Application app = RuntimeEnvironment.getApplication();
			Activity top = topActivity();
			// every start (from an activity or from the application) is recorded once in this list
			ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
			shadowOf(app).clearNextStartedActivities();
			if(started != null && REQUEST_PERMISSIONS.equals(started.intent.getAction()))
			{
				answerPermissions();
				changed = true;
			}
			else if(started != null)
			{
				open(started.intent, started.requestCode);
				changed = true;
			}
			else if(top == null)
				break;
			else if(top.isFinishing())
			{
				close();
				changed = true;
			}
			// screens under the one in front that finished themselves go away too
			for(java.util.Iterator<Screen> it = screens.iterator(); it.hasNext();)
			{
				Screen sc = it.next();
				if(sc != screens.peek() && sc.controller.get().isFinishing())
				{
					it.remove();
					end(sc.controller);
					System.out.println("[app] closes " + sc.controller.get().getClass().getSimpleName());
					deliverResult(sc);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The system's permission dialog: the user answers it as {@link #grantPermissions} says; the answer goes back the system's way. */
	private void answerPermissions()
	{
		Activity asker = current();
		ShadowActivity.PermissionsRequest req = shadowOf(asker).getLastRequestedPermission();
		if(req == null || req == lastAnswered)
		{
			asker = topActivity();
			req = shadowOf(asker).getLastRequestedPermission();
		}
		lastAnswered = req;
		int[] results = new int[req.requestedPermissions.length];
		if(grantPermissions)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		else
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(req.requestedPermissions);
		java.util.Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		System.out.println("[app] permissions " + (grantPermissions ? "granted: " : "denied: ") + java.util.Arrays.toString(req.requestedPermissions));
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		try
		{
			java.lang.reflect.Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
			dispatch.setAccessible(true);
			dispatch.invoke(asker, req.requestCode, answer);
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Another app (gallery, file picker, camera) asked for a result: the user picks the files queued by
	 * {@link #answerPicks}; with none queued the user stays in that app.
	 */
	private void answerPick(Intent intent, int requestCode)
	{
		leftFor = intent;
		File[] files = picks.poll();
		System.out.println("[app] leaves for another app: " + intent + (files == null ? "" : " and picks " + java.util.Arrays.toString(files)));
		if(files == null || requestCode < 0)
			return;
		Intent result = new Intent();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try
		{
			if(output != null)
				try(java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output))
				{
					out.write(java.nio.file.Files.readAllBytes(files[0].toPath()));
				}
			else if(MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()))
				result.putExtra("data", BitmapFactory.decodeFile(files[0].getPath()));
			else
			{
				result.setData(Uri.fromFile(files[0]));
				if(files.length > 1)
				{
					ClipData clip = ClipData.newRawUri(null, Uri.fromFile(files[0]));
					for(int i = 1; i < files.length; i++)
						clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
					result.setClipData(clip);
				}
			}
		}
		catch(java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
		shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, result);
	}

	/** The next gallery, file picker or camera request the app makes is answered with these files (one call, one request). */
	public void answerPicks(File... files)
	{
		picks.add(files);
	}

	private void open(Intent intent, int requestCode)
	{
		if(intent.getComponent() == null)
		{
			answerPick(intent, requestCode);
			return;
		}
		Class<? extends Activity> cls = activityClass(intent);
		if(!screens.isEmpty() && !topActivity().isFinishing())
			screens.peek().controller.pause().stop();
		System.out.println("[app] opens " + cls.getSimpleName());
		Activity opener = current();
		screens.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
		screens.peek().opener = opener;
		surfaces(topActivity().getWindow().getDecorView());
		if(topActivity() instanceof TabActivity && !topActivity().isFinishing())
			tab(((TabActivity)topActivity()).getTabHost().getCurrentTab());
	}

	/**
	 * Like the window system of a phone: the surfaces of a new screen's SurfaceViews are created (Robolectric only
	 * keeps the callbacks); not those for GL drawing (a map), as there is no GL here.
	 */
	private static void surfaces(View v)
	{
		if(v instanceof SurfaceView && !(v instanceof android.opengl.GLSurfaceView))
		{
			SurfaceHolder holder = ((SurfaceView)v).getHolder();
			for(SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder)holder).getCallbacks())
			{
				c.surfaceCreated(holder);
				c.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
			}
		}
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++)
			surfaces(((ViewGroup)v).getChildAt(i));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent)
	{
		try
		{
			return (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		}
		catch(ClassNotFoundException e)
		{
			throw new IllegalStateException("no such screen: " + intent.getComponent(), e);
		}
	}

	private void close()
	{
		Screen done = screens.pop();
		Activity a = done.controller.get();
		for(ActivityController<? extends Activity> child : done.tabs.values())
			end(child);
		end(done.controller);
		System.out.println("[app] closes " + a.getClass().getSimpleName());
		if(screens.isEmpty())
			return;
		Screen back = screens.peek();
		deliverResult(done);
		if(!back.controller.get().isFinishing())
		{
			back.controller.restart().start().resume();
			if(back.controller.get() instanceof TabActivity)
			{
				ActivityController<? extends Activity> child = back.tabs.get(((TabActivity)back.controller.get()).getTabHost().getCurrentTab());
				if(child != null)
					child.restart().start().resume();
			}
		}
	}

	/** Like the system: pauses a screen only if it is resumed, stops it only if it is started, then destroys it. */
	private static void end(ActivityController<? extends Activity> c)
	{
		if(activityFlag(c.get(), "mResumed"))
			c.pause();
		if(!activityFlag(c.get(), "mStopped"))
			c.stop();
		c.destroy();
	}

	private static boolean activityFlag(Activity a, String name)
	{
		try
		{
			java.lang.reflect.Field f = Activity.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.getBoolean(a);
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** As on a phone, a screen started for a result hands it to its opener, unless the opener is gone already. */
	private void deliverResult(Screen done)
	{
		Activity a = done.controller.get();
		if(done.requestCode >= 0 && done.opener != null && !done.opener.isDestroyed())
			shadowOf(done.opener).receiveResult(done.startIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	public View view(String idName)
	{
		Activity a = current();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View v = id == 0 || pageOf != a ? null : pageView.findViewById(id);
		if(v == null && id != 0)
			v = a.findViewById(id);
		if(v == null)
			throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
		return v;
	}

	public void click(String idName)
	{
		view(idName).performClick();
		settle(100);
	}

	/** Taps row {@code position} (headers count) of the list, grid or RecyclerView {@code idName}. */
	public void item(String idName, int position)
	{
		View list = view(idName);
		View row = row(list, position);
		if(list instanceof AdapterView && ((AdapterView<?>)list).getOnItemClickListener() != null)
			((AdapterView<?>)list).performItemClick(row, position, ((AdapterView<?>)list).getItemIdAtPosition(position));
		else
			touched(row, false).performClick();
		settle(100);
	}

	/** Taps the view {@code childIdName} inside row {@code position} of the list {@code idName} (e.g. a button of the row). */
	public void clickInItem(String idName, int position, String childIdName)
	{
		View row = row(view(idName), position);
		row.findViewById(row.getResources().getIdentifier(childIdName, "id", row.getContext().getPackageName())).performClick();
		settle(100);
	}

	/** The view {@code idName} of the dialog shown last (e.g. its edit field). */
	public View dialogView(String idName)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName()));
		if(v == null)
			throw new IllegalArgumentException("no view " + idName + " in the dialog");
		return v;
	}

	/** Long-presses row {@code position} of the list, grid or RecyclerView {@code idName}. */
	public void longItem(String idName, int position)
	{
		View list = view(idName);
		View row = row(list, position);
		AdapterView.OnItemLongClickListener l = list instanceof AdapterView ? ((AdapterView<?>)list).getOnItemLongClickListener() : null;
		if(l != null)
			l.onItemLongClick((AdapterView<?>)list, row, position, ((AdapterView<?>)list).getItemIdAtPosition(position));
		else
			touched(row, true).performLongClick();
		settle(100);
	}

	private View row(View list, int position)
	{
		if(list instanceof RecyclerView)
		{
			RecyclerView rv = (RecyclerView)list;
			rv.scrollToPosition(position);
			settle(50);
			RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
			if(holder == null)
				throw new IllegalArgumentException("no row " + position + " in " + list);
			return holder.itemView;
		}
		AdapterView<?> av = (AdapterView<?>)list;
		if(position >= av.getCount())
			throw new IllegalArgumentException("no row " + position + " in " + list + " of " + av.getCount());
		View shown = av.getChildAt(position - av.getFirstVisiblePosition());
		return shown != null ? shown : av.getAdapter().getView(position, null, av);
	}

	/** The view a finger on {@code row} reaches: the row if it reacts, else the first view in it that does (the row if none). */
	private static View touched(View row, boolean longPress)
	{
		View t = reacting(row, longPress);
		return t != null ? t : row;
	}

	private static View reacting(View v, boolean longPress)
	{
		if(longPress ? v.isLongClickable() : v.hasOnClickListeners())
			return v;
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++)
		{
			View child = ((ViewGroup)v).getChildAt(i);
			View t = child.getVisibility() == View.VISIBLE ? reacting(child, longPress) : null;
			if(t != null)
				return t;
		}
		return null;
	}

	/** Taps the item showing {@code text} of the popup window shown last (e.g. a long-press menu). */
	public void popupItem(String text)
	{
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View item = popup == null || !popup.isShowing() ? null : find(popup.getContentView(), text, false);
		if(item == null)
			throw new IllegalArgumentException("no popup item " + text);
		item.performClick();
		settle(100);
	}

	/** Row {@code position} of the list {@code idName} as shown (scrolled to). */
	public View itemView(String idName, int position)
	{
		return row(view(idName), position);
	}

	/** The position of the first row of the list {@code idName} that shows {@code text}, -1 if none. */
	public int rowWithText(String idName, String text)
	{
		View list = view(idName);
		int count = list instanceof RecyclerView ? ((RecyclerView)list).getAdapter().getItemCount() : ((AdapterView<?>)list).getCount();
		for(int i = 0; i < count; i++)
			if(find(row(list, i), text, true) != null)
				return i;
		return -1;
	}

	/**
	 * Taps (or long-presses) what shows {@code text} on top: a popup window, else a dialog, else the ViewPager page
	 * shown, else the screen (a popup laid over the screen first); a row of a list is tapped as a list item.
	 */
	public void clickText(String text, boolean longPress)
	{
		android.widget.PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Dialog dl = ShadowDialog.getLatestDialog();
		View v = pw != null && pw.isShowing() ? find(pw.getContentView(), text, false) : null;
		if(v == null && dl != null && dl.isShowing())
			v = find(dl.getWindow().getDecorView(), text, false);
		if(v == null && pageOf == current())
			v = find(pageView, text, false);
		if(v == null)
			v = find(current().getWindow().getDecorView(), text, false);
		if(v == null)
			throw new IllegalArgumentException("no \"" + text + "\" shown: " + describe());
		for(View c = v; c.getParent() instanceof View; c = (View)c.getParent())
			if(c.getParent() instanceof AdapterView && !longPress)
			{
				AdapterView<?> av = (AdapterView<?>)c.getParent();
				int pos = av.getPositionForView(c);
				av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
				settle(100);
				return;
			}
		while(!(longPress ? v.isLongClickable() : v.hasOnClickListeners() || v.isClickable()) && v.getParent() instanceof View)
			v = (View)v.getParent();
		if(longPress)
			v.performLongClick();
		else
			v.performClick();
		settle(100);
	}

	public void clickText(String text)
	{
		clickText(text, false);
	}

	/** The visible TextView under {@code v} whose text is (or, if {@code part}, contains) {@code text}; the last drawn first. */
	private static View find(View v, String text, boolean part)
	{
		if(v.getVisibility() != View.VISIBLE)
			return null;
		if(v instanceof TextView && (part ? ((TextView)v).getText().toString().contains(text) : ((TextView)v).getText().toString().trim().equals(text)))
			return v;
		for(int i = v instanceof ViewGroup ? ((ViewGroup)v).getChildCount() - 1 : -1; i >= 0; i--)
		{
			View f = find(((ViewGroup)v).getChildAt(i), text, part);
			if(f != null)
				return f;
		}
		return null;
	}

	public void type(String idName, String text)
	{
		((EditText)view(idName)).setText(text);
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE / _NEGATIVE) of the dialog shown last. */
	public void dialogButton(int which)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog)d).getButton(which).performClick();
		settle(100);
	}

	/** Taps item {@code which} of the list dialog shown last (AlertDialog.Builder.setItems). */
	public void dialogItem(int which)
	{
		shadowOf((android.app.AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(which);
		settle(100);
	}

	/** Swipes the ViewPager {@code idName} to page {@code index}; views are then looked up in that page first. */
	public void page(String idName, int index)
	{
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager)view(idName);
		vp.setCurrentItem(index, false);
		settle(100);
		Object shown = vp.getAdapter().instantiateItem(vp, index);
		vp.getAdapter().finishUpdate(vp);
		if(shown instanceof android.support.v4.app.Fragment)
		{
			pageView = ((android.support.v4.app.Fragment)shown).getView();
			pageOf = current();
		}
	}

	public void back()
	{
		current().onBackPressed();
		settle(100);
	}

	public static String latestToast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen in front as a user sees it: its class, the texts shown, an open dialog, the latest toast. */
	public String describe()
	{
		Activity a = current();
		StringBuilder sb = new StringBuilder("screen " + (a == null ? "-" : a.getClass().getSimpleName()) + ":");
		if(topActivity() instanceof TabActivity)
		{
			TabHost host = ((TabActivity)topActivity()).getTabHost();
			sb.append("\n  tabs of ").append(topActivity().getClass().getSimpleName()).append(':');
			for(int i = 0; i < tabSpecs(host).size(); i++)
				sb.append(i == host.getCurrentTab() ? " [" : " ").append(tabSpecs(host).get(i).getTag()).append(i == host.getCurrentTab() ? "]" : "");
		}
		if(a != null)
			texts(a.getWindow().getDecorView(), sb);
		Dialog d = ShadowDialog.getLatestDialog();
		if(d != null && d.isShowing())
		{
			sb.append("\n  dialog:");
			texts(d.getWindow().getDecorView(), sb);
		}
		if(latestToast() != null)
			sb.append("\n  latest toast: ").append(latestToast());
		return sb.toString();
	}

	/** The tabs a TabActivity added (Robolectric's TabHost keeps them in its shadow). */
	@SuppressWarnings("unchecked")
	public static java.util.List<TabHost.TabSpec> tabSpecs(TabHost host)
	{
		try
		{
			java.lang.reflect.Field f = ShadowTabHost.class.getDeclaredField("tabSpecs");
			f.setAccessible(true);
			return (java.util.List<TabHost.TabSpec>)f.get(Shadow.extract(host));
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void texts(View v, StringBuilder sb)
	{
		if(v.getVisibility() != View.VISIBLE)
			return;
		if(v instanceof TextView && ((TextView)v).getText().length() > 0)
		{
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			sb.append("\n  [").append(id).append("] ").append(((TextView)v).getText());
		}
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				texts(((ViewGroup)v).getChildAt(i), sb);
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
