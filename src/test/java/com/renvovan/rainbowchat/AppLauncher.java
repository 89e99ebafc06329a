package com.renvovan.rainbowchat;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.renvovan.rainbowchat.logic.launch.AppStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as README gives it (not part of `mvn test`): starts the replacement server, launches AppStart as
 * the home screen would, follows the screens the app opens, runs the user's steps of -Dsteps and prints the screen
 * reached. Steps, separated by ";": page ID N | click ID | type ID TEXT | check ID | item ID N | long ID N |
 * pick FILE[,FILE...] | text TEXT | tab N | dialog ok|cancel | back | wait MS | show (ID = a view id name of the screen in front;
 * item / long tap or long-press row N of a list; pick answers the app's next gallery, file or camera request; text taps what shows TEXT: a menu item, a dialog's
 * button or list item, a view).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
	@BeforeClass
	public static void server() throws Exception
	{
		AppDriver.ensureServer();
	}

	@Test
	public void start()
	{
		AppDriver d = new AppDriver();
		d.launch(AppStart.class);
		d.settle(3000);
		for(String step : System.getProperty("steps", "").split(";"))
		{
			String[] w = step.trim().split("\\s+", 3);
			if(w[0].isEmpty())
				continue;
			System.out.println("[step] " + step.trim());
			switch(w[0])
			{
				case "page": d.page(w[1], Integer.parseInt(w[2])); break;
				case "click": d.click(w[1]); break;
				case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
				case "item": d.item(w[1], Integer.parseInt(w[2])); break;
				case "long": d.longItem(w[1], Integer.parseInt(w[2])); break;
				case "pick": d.answerPicks(java.util.Arrays.stream(w[1].split(",")).map(java.io.File::new).toArray(java.io.File[]::new)); break;
				case "text": d.clickText(w.length > 2 ? w[1] + " " + w[2] : w[1]); break;
				case "check": ((CompoundButton)d.view(w[1])).setChecked(true); break;
				case "tab": d.tab(Integer.parseInt(w[1])); break;
				case "dialog": d.dialogButton("ok".equals(w[1]) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE); break;
				case "back": d.back(); break;
				case "wait": d.settle(Long.parseLong(w[1])); break;
				case "show": System.out.println(d.describe()); break;
				default: throw new IllegalArgumentException("unknown step: " + step);
			}
		}
		d.settle(1000);
		System.out.println(d.describe());
		AppDriver.endProcess();
	}
}
