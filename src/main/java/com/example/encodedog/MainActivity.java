/*
 * Browses the external storage tree and opens, encrypts or unlocks files from it. listDirectory
 * fills files with one FileItem per entry and pushes that list on pathStack, so the stack holds
 * one list per level walked. The back button pops a level, and onResume pops and re-lists the
 * current level so the view refreshes without growing the stack. Tapping a .dog file asks for a
 * password, which checkFile tests against the file's header, keeping the matched bytes in
 * password. Other files go to a viewer chosen by extension. The add button first asks for a
 * password if prefs holds none under PW, then asks for a file name.
 */
package com.example.encodedog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.adapter.FileAdapter;
import com.encodedog.adapter.FileListHelper;
import com.app.model.FileItem;
import com.encodedog.util.FileUtils;
import com.app.util.KeyboardUtils;
import com.app.util.PathConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView fileListView = null; 
	private FileAdapter adapter = null;
	private FileListHelper helper = null;
	/**
	 * The list on screen: the same object that sits on top of pathStack and is handed to the
	 * adapter.
	 */
	private List files = null;
	/**
	 * One list per directory level, with the starting level at the bottom; its size minus one is
	 * how many back presses remain.
	 */
	private Stack pathStack = null;
	private Button backButton = null;
	private Button addButton = null;
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.back_btn:
			// Size 1 means only the starting directory's list remains, so back does nothing there.
			if (pathStack.size() > 1)
			{
				pathStack.pop();
				// currentPath steps to its parent along with the pop, so later listings and
				// new-file paths follow the level shown.
				currentPath = new File(currentPath).getParent();
				files = (List) pathStack.peek();
				adapter.setItems(files);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.add_btn:
			// The default "0" marks that no password is stored yet; PasswordSetListener writes one
			// before any file can be made.
			if (prefs.getString("PW", "0").equals("0"))
			{
				View view = inflater.inflate(R.layout.view_password, null);
				final Button okBtn = view.findViewById(R.id.btn_ok);
				Button cancelBtn = view.findViewById(R.id.btn_cancel);
				final EditText input = view.findViewById(R.id.pw);
				final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
				// Not cancelable, so the only ways out are OK with a valid password or cancel,
				// which closes the activity.
				dialog.setCancelable(false);
				dialog.setTitle("创建您的密码（6位）");
				dialog.setView(view);
				dialog.show();
				okBtn.setOnClickListener(new PasswordSetListener(this,input,dialog));
				cancelBtn.setOnClickListener(new ExitListener(this));
				KeyboardUtils.showKeyboard(this, input);
			}
			else
				showNewFileDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Directory being shown; it starts at PathConfig.EXTERNAL_ROOT, and NewFileListener reads it
	 * to place new files.
	 */
	String currentPath = PathConfig.EXTERNAL_ROOT;
	final void showNewFileDialog()
	{
		final EditText input = new EditText(this);
		final String defaultFilename = "文件名";
		input.setText(defaultFilename);
		// Pre-selecting the placeholder makes the first keystroke replace it.
		input.setSelection(0, defaultFilename.length());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("保存文件名");
		builder.setView(input);
		
		// OK hands the typed name to NewFileListener, which builds the path and opens the editor;
		// cancel only closes the dialog.
		builder.setPositiveButton("确定", new NewFileListener(this,input));
		builder.setNegativeButton("取消", null);
		builder.show();
		
		KeyboardUtils.showKeyboard(this, input);
	}
	
	private LayoutInflater inflater = null;
	SharedPreferences prefs = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences("DOG", MODE_PRIVATE);
		inflater = LayoutInflater.from(this);
		pathStack = new Stack();
		backButton = this.findViewById(R.id.back_btn);
		addButton = this.findViewById(R.id.add_btn);
		fileListView = this.findViewById(R.id.file_lv);
	
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		fileListView.setOnItemClickListener(this);

		boolean hasSDCard = true;
		// Without a card the activity finishes; with one, PathConfig.APP_DIR is created if absent.
		if (!FileUtils.isSdCardAvailable())
		{
			Toast.makeText(this, "请检查SD卡是否存在", Toast.LENGTH_SHORT).show();
			hasSDCard = false;
		}
		else if (!new File(PathConfig.APP_DIR).exists())
		{
			if (FileUtils.isSdCardAvailable())
			{
				File appDir = new File(PathConfig.APP_DIR);
				if (!appDir.exists())
					appDir.mkdirs();
			}
		}
		
		if (hasSDCard == false)
			finish();
		else
		{
			// HELP defaults to true, so help shows once, on first launch; commit writes the flag
			// synchronously before the dialog appears.
			if (prefs.getBoolean("HELP", true) == true)
			{
				// 标记帮助已显示过
				prefs.edit().putBoolean("HELP", false).commit();
				// 显示帮助说明
				showHelp();
			}
		}
	}

	private void showHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("帮助");
		builder.setMessage(this.getResources().getString(R.string.help));
		builder.setPositiveButton("确认", null);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Directories replace the list in place, .dog files open a password dialog, and any other file
	 * that still exists is launched through an Intent picked by extension; isFile stays true only
	 * in that last case.
	 */
	@Override
	public void onItemClick(AdapterView parent, View itemView, int position,
			long id)
	{
		boolean isFile = true;
		FileItem fileItem = (FileItem) files.get(position);
		if (fileItem.isDirectory())
		{
			isFile = false;
			// listDirectory pushes the new level and reassigns files, so the adapter must be
			// pointed at the new list before refreshing.
			listDirectory(fileItem.getFile().getPath());
			adapter.setItems(files);
			adapter.notifyDataSetChanged();
		}
		else if(fileItem.getExtension().equals("dog"))
		{
			isFile = false;
			View view = inflater.inflate(R.layout.view_inputpass, null);
			final Button okBtn = view.findViewById(R.id.btn_ok);
			final EditText input = view.findViewById(R.id.pw);
			final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
			dialog.setTitle("请输入6位密码");
			dialog.setView(view);
			// checkFile runs only when OK is pressed; on success PasswordCheckListener opens
			// EditViewActivity.
			okBtn.setOnClickListener(new PasswordCheckListener(this,input,fileItem,dialog));
			dialog.show();
		}

		Intent intent = null;
		if (isFile)
		{
			String path = fileItem.getFile().getPath();
			File file = new File(path);
			if (!file.exists() || file.isDirectory())
				intent = null;
			else
			{
				// Takes the text after the last dot, lower-cased: "Song.MP3" gives "mp3". A name
				// with no dot gives the whole name, because lastIndexOf returns -1 and +1 makes
				// the start 0.
				String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
				
				// jmdog files open the in-app editor with this path as FILE_PATH.
				if (extension.equals("jmdog"))
				{
					intent = new Intent();
					intent.setClassName("com.example.encodedog", NewFileActivity.class.getName());
					intent.putExtra("FILE_PATH", path);
				}
				else if(extension.equals("m4a") || 
							extension.equals("mp3") ||
							extension.equals("mid") ||
							extension.equals("xmf") ||
							extension.equals("ogg") ||
							extension.equals("wav")
							)
				{
					
					intent = FileUtils.getMediaIntent(path);
					
				}
				else if (extension.equals("3gp") ||
						extension.equals("mp4")
						)
				{

					intent = FileUtils.getMediaIntent(path);
				}
				else if (extension.equals("jpg") ||
						extension.equals("gif") ||
						extension.equals("png") ||
						extension.equals("jpeg") ||
						extension.equals("bmp")
						)
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "image/*");
				}
				else if (extension.equals("apk"))
				{
					intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
				}
				else if (extension.equals("ppt"))
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
				}
				else if (extension.equals("xls"))
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "application/vnd.ms-excel");
				}
				else if (extension.equals("doc"))
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "application/msword");
				}
				else if (extension.equals("pdf"))
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "application/pdf");
				}
				else if (extension.equals("chm"))
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "application/x-chm");
				}
				else if (extension.equals("txt"))
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "text/plain");
				}
				else
				{
					intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "*/*");
				}
			}
			if (intent != null)
			{
				// If no app can handle the Intent, startActivity throws ActivityNotFoundException,
				// which is reported by a toast instead of crashing.
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every menu item shows the help dialog; the item id is not checked.
		showHelp();
		return super.onMenuItemSelected(featureId, item);
	}
	/**
	 * Tests pw against the header of an encrypted file and returns true on a match, storing pw's
	 * bytes in password. The header is a decimal length line followed by nine decimal lines: three
	 * offsets and six scrambled password codes, the form NewFileActivity.buildHeader writes.
	 */
	final boolean checkFile(String pw, File file)
	{
		DataInputStream dis = null;
		try
		{
			int i;
			dis = new DataInputStream(new FileInputStream(file));
			String num = dis.readLine();
			// The length counts the newline that readLine already consumed, so reading that many
			// bytes takes one byte past the header; that piece becomes the last split element,
			// which the loops below skip.
			byte[] bytes = new byte[Integer.parseInt(num)];
			dis.read(bytes);
			// 文件头：三个随机偏移量，随后是打乱位置并加过偏移的密码字符
			String [] nums = new String(bytes).split("\n");
			// These three swaps undo buildHeader's exchange of the first and second halves of the
			// password codes.
			String temp = nums[3];
			nums[3] = nums[6];
			nums[6] = temp;
			temp = nums[4];
			nums[4] = nums[7];
			nums[7] = temp;
			temp = nums[5];
			nums[5] = nums[8];
			nums[8] = temp;
			int[] fields = new int[nums.length - 1];
			for (i = 0 ; i < nums.length - 1; i++)
			{
				fields[i] = Integer.parseInt(nums[i]);
			}
			// Subtracting the random offsets restores the original codes. Example: offsets 2,5,0
			// and unswapped codes 51,55,51,52,53,54 give 49,50,51,52,53,54, the bytes of "123456".
			fields[3] -= fields[0];
			fields[4] -= fields[1];
			fields[5] -= fields[2];
			
			byte [] pwBytes = pw.getBytes();
			// Compares pwBytes[0] through pwBytes[5] with the six restored codes; a mismatch
			// breaks early and leaves i short of fields.length.
			for (i = 3; i < fields.length; i ++)
			{
				if (pwBytes[i-3] != fields[i])
				{
					break;
				}
			}
			if (i != fields.length)
			{
				return false;
			}
			else
			{
				this.password = pwBytes;
				return true;
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			// A non-numeric length or field means a malformed header; the other caught failures
			// fall through to the final false.
			Toast.makeText(this, "文件已被破坏", Toast.LENGTH_SHORT).show();
			return false;
		}
		finally
		{
			if (dis != null)
			{
				try
				{
					dis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * Bytes of the last password checkFile accepted; PasswordCheckListener forwards them as
	 * REALPASS.
	 */
	byte [] password = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, when the stack is empty. After that it replaces
		// the top list with a fresh listing of currentPath, so returning from the editor shows new
		// files without adding a level.
		if (!pathStack.isEmpty())
			pathStack.pop();
		listDirectory(currentPath);
		// A new adapter is built each time because listDirectory made files a new list object.
		adapter = new FileAdapter(this, files);
		fileListView.setAdapter(adapter);
	}

	/**
	 * Also sets currentPath and files. An unreadable directory gives a null listing and so an
	 * empty level, which is still pushed.
	 */
	private void listDirectory(String path)
	{
		currentPath = path;
		files = new ArrayList();
		
		File directory = new File(path);
		File[] list = directory.listFiles();
		if (list != null)
		for (File file : list)
		{
			FileItem item = new FileItem();
			item.setFile(file);
			files.add(item);
		}
		pathStack.push(files);
	}
}
