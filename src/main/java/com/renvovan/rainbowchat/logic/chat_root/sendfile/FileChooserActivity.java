/*
 * Lets the user browse external storage and pick several files, then returns their absolute paths
 * to the caller as the "paths" string list. showDir fills the list with one folder's sorted,
 * non-hidden entries and records it as currentDir; the back key uses currentDir to climb toward
 * rootDir. Tapping a folder enters it, and tapping a file toggles its path in selectedPaths. That
 * list is kept across folder changes, so files from different folders can be sent together. The
 * adapter reads selectedPaths to tick each row's check box, and the send button label shows how
 * many files are chosen.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 文件选择界面：浏览手机存储中的文件夹和文件，可选择多个文件，点“发送”后把选中文件的完整路径
 * 以"paths"（ArrayList&lt;String&gt;）返回给调用者。
 */
public class FileChooserActivity extends ActivityRoot
{
	/** 存储的根目录（不能再往上返回） */
	private File rootDir = null;
	/** 当前正在浏览的文件夹 */
	private File currentDir = null;
	/** 已选中的文件（完整路径） */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	private TextView viewPath = null;
	private ListView listView = null;
	private Button btnSend = null;
	private FileListAdapter listAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.chatting_file_chooser_titleBar;
		setContentView(R.layout.chatting_file_chooser);
		setTitle($$(R.string.chat_sendfile_chooser_title));

		// The title bar's right-hand button serves as the send button.
		btnSend = getCustomeTitleBar().getRightGeneralButton();
		btnSend.setVisibility(View.VISIBLE);
		viewPath = (TextView)findViewById(R.id.chatting_file_chooser_pathView);
		listView = (ListView)findViewById(R.id.chatting_file_chooser_listView);
		// An unreadable or empty folder leaves the adapter empty, and the list then shows this
		// empty view.
		listView.setEmptyView(findViewById(R.id.chatting_file_chooser_emptyView));
		listAdapter = new FileListAdapter(this);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				File f = listAdapter.getItem(position);
				// 文件夹：进入之；文件：选中或取消选中
				if(f.isDirectory())
				{
					showDir(f);
				}
				else
				{
					// Selection is matched by absolute path, so a second tap on the same file
					// removes it and no path is added twice.
					if(selectedPaths.contains(f.getAbsolutePath()))
						selectedPaths.remove(f.getAbsolutePath());
					else
						selectedPaths.add(f.getAbsolutePath());
					// Redraws the rows so the check boxes reflect the changed selection.
					listAdapter.notifyDataSetChanged();
					refreshSendButton();
				}
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With nothing selected, the screen stays open and only shows a warning.
				if(selectedPaths.isEmpty())
				{
					WidgetUtils.showToast(FileChooserActivity.this, $$(R.string.chat_sendfile_chooser_none_selected), WidgetUtils.ToastType.WARN);
					return;
				}
				Intent result = new Intent();
				// selectedPaths keeps tap order, so the paths come back in the order the files
				// were chosen.
				result.putStringArrayListExtra("paths", selectedPaths);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});

		// Browsing starts at the external storage root, which is also as far up as onBackPressed
		// climbs.
		rootDir = Environment.getExternalStorageDirectory();
		showDir(rootDir);
		refreshSendButton();
	}

	@Override
	public void onBackPressed()
	{
		// 在子文件夹中时返回上一级
		if(currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null)
			showDir(currentDir.getParentFile());
		else
			super.onBackPressed();
	}

	/**
	 * 显示一个文件夹的内容：文件夹在前、文件在后，各按名称排序，隐藏文件不显示。
	 */
	private void showDir(File dir)
	{
		currentDir = dir;
		viewPath.setText(dir.getAbsolutePath());

		ArrayList<File> files = new ArrayList<File>();
		// listFiles returns null for a folder that can't be read, which leaves the list empty
		// here.
		File[] children = dir.listFiles();
		if(children != null)
		{
			for(File f : children)
			{
				// Names starting with a dot are treated as hidden and skipped.
				if(!f.getName().startsWith("."))
					files.add(f);
			}
		}
		Collections.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File a, File b)
			{
				// Folders sort before files, and within each group names compare ignoring case,
				// e.g. "b.txt" comes after "A.txt".
				if(a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		listAdapter.setListData(files);
		listAdapter.notifyDataSetChanged();
		// Scrolls back to the top after switching folders.
		listView.setSelection(0);
	}

	private void refreshSendButton()
	{
		// With a selection, the label comes from a format resource filled with
		// selectedPaths.size(), e.g. 3 for three chosen files.
		btnSend.setText(selectedPaths.isEmpty() ? $$(R.string.chat_sendfile_chooser_send)
				: MessageFormat.format($$(R.string.chat_sendfile_chooser_send_count), selectedPaths.size()));
	}

	/**
	 * 文件列表的adapter。
	 */
	private class FileListAdapter extends AListAdapter2<File>
	{
		public FileListAdapter(Activity context)
		{
			super(context, R.layout.chatting_file_chooser_item);
		}

		@Override
		protected ArrayList<File> createListData()
		{
			return new ArrayList<File>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so every field below is set on each call; otherwise a row could
			// show an earlier item's values.
			if(convertView == null)
				convertView = layoutInflater.inflate(itemResId, parent, false);

			File f = getItem(position);
			ImageView viewIcon = (ImageView)convertView.findViewById(R.id.chatting_file_chooser_item_iconView);
			TextView viewName = (TextView)convertView.findViewById(R.id.chatting_file_chooser_item_nameView);
			TextView viewDesc = (TextView)convertView.findViewById(R.id.chatting_file_chooser_item_descView);
			CheckBox cbSelected = (CheckBox)convertView.findViewById(R.id.chatting_file_chooser_item_checkBox);

			viewName.setText(f.getName());
			if(f.isDirectory())
			{
				viewIcon.setImageResource(R.drawable.chatting_file_icon_folder);
				viewDesc.setText(R.string.chat_sendfile_chooser_folder);
				// Folders get no check box because only files can be selected.
				cbSelected.setVisibility(View.GONE);
			}
			else
			{
				viewIcon.setImageResource(SendFileHelper.getFileIconDrawableId(f.getName()));
				viewDesc.setText(CommonUtils.getConvenientFileSize(f.length(), 2));
				cbSelected.setVisibility(View.VISIBLE);
				// The checked state is recomputed from selectedPaths, not kept in the recycled
				// view.
				cbSelected.setChecked(selectedPaths.contains(f.getAbsolutePath()));
			}
			return convertView;
		}
	}
}
