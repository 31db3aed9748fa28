/*
 * Robolectric tests drive MainActivity, a file browser rooted at PathConfig.EXTERNAL_ROOT, through
 * taps, back presses, menus and dialogs. They check the listing, toasts, stored preferences and
 * started intents. Each test mounts emulated storage and writes fixtures under root, then calls
 * start(), which keeps the controller in main so a later pause/resume can force a relist. Editors
 * the activity would launch are built by hand from the captured intent, so flows chain: newNote
 * writes through NewFileActivity, open passes the password dialog and builds EditViewActivity, and
 * save and content type into and read back the shared content_edit field. Notes here use password
 * 123456 under the preference key PW.
 */
package com.example.encodedog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.app.model.FileItem;
import com.app.util.PathConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	// PathConfig 在首次加载时固定路径，测试文件都放在它的根目录下
	private final File root = new File(PathConfig.EXTERNAL_ROOT);
	private ActivityController<MainActivity> main;

	@Before
	public void mountSdCard()
	{
		// Every test starts with storage mounted; withoutSdCardToastsAndFinishes overrides this to
		// MEDIA_REMOVED.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creates the root so fixtures can be written before the activity first lists it.
		root.mkdirs();
	}

	@Test
	public void startListsStorageWithIconsAndShowsHelpOnlyOnce() throws IOException
	{
		new File(root, "dir").mkdir();
		write(new File(root, "a.txt"), "a");
		MainActivity activity = start();
		assertTrue(new File(PathConfig.APP_DIR).isDirectory());
		assertEquals(R.drawable.folder, item(activity, "dir").getIconRes());
		assertEquals(R.drawable.file, item(activity, "a.txt").getIconRes());
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.help), shadowOf(help).getMessage().toString());
		// A second activity instance must not raise a new help dialog, so the latest dialog stays
		// the one from the first start.
		start();
		assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutSdCardToastsAndFinishes()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Only create() is run, since the activity is expected to toast and finish there without
		// being resumed.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals("请检查SD卡是否存在", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void folderTapListsItAndBackReturnsUpToTheRoot() throws IOException
	{
		write(new File(root, "sub/inner.txt"), "x");
		MainActivity activity = start();
		ListView list = list(activity);
		int rootCount = list.getAdapter().getCount();
		tap(activity, "sub");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("inner.txt", ((FileItem) list.getAdapter().getItem(0)).getFile().getName());
		// Two back presses from one level deep check both the climb to the root and that back at
		// the root does not go above it.
		activity.findViewById(R.id.back_btn).performClick();
		activity.findViewById(R.id.back_btn).performClick();
		assertEquals(rootCount, list.getAdapter().getCount());
		// item throws AssertionError when the name is absent, so this asserts that sub is still
		// listed.
		item(activity, "sub");
		// Resuming relists the same root rather than the folder last opened.
		main.pause().resume();
		assertEquals(rootCount, list.getAdapter().getCount());

		// 列出后被删掉的目录：点开是空列表，不崩溃
		new File(root, "gone").mkdir();
		// The resume rescans so gone is listed before it is removed on disk.
		main.pause().resume();
		new File(root, "gone").delete();
		tap(activity, "gone");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void menuShowsHelp()
	{
		MainActivity activity = start();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("帮助", menu.getItem(0).getTitle().toString());
		// FEATURE_OPTIONS_PANEL dispatches the item as an options-menu selection, which must build
		// a new help dialog each time.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, help);
		assertEquals(activity.getString(R.string.help), shadowOf(help).getMessage().toString());
	}

	@Test
	public void firstNewAsksForSixCharacterPasswordOrCloses()
	{
		MainActivity activity = start();
		activity.findViewById(R.id.add_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("创建您的密码（6位）", shadowOf(dialog).getTitle().toString());
		// A three-digit entry is rejected with a toast and leaves the dialog open for another try.
		enterPassword(dialog, "123");
		assertEquals("输入6位密码", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		enterPassword(dialog, "123456");
		assertFalse(dialog.isShowing());
		// The accepted password is stored under PW; the default "0" would show up here if nothing
		// had been saved.
		assertEquals("123456", activity.prefs.getString("PW", "0"));
		assertEquals("保存文件名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Clearing the preferences removes PW, so the next add asks again, and cancelling that
		// first prompt finishes the activity.
		activity.prefs.edit().clear().commit();
		activity.findViewById(R.id.add_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newFileIsSavedEncryptedAndListed() throws IOException
	{
		MainActivity activity = start();
		activity.prefs.edit().putString("PW", "123456").commit();
		activity.findViewById(R.id.add_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存文件名", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText("note");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper so the editor launch is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewFileActivity.class.getName(), intent.getComponent().getClassName());
		// The entered name gets .dog appended and is placed in the root directory.
		assertEquals(root.getPath() + "/note.dog", intent.getStringExtra("FILE_PATH"));

		save(Robolectric.buildActivity(NewFileActivity.class, intent).setup().get(), "秘密 secret");
		String stored = new String(Files.readAllBytes(new File(root, "note.dog").toPath()));
		// Only the ASCII word is searched, because the bytes are decoded with the default charset;
		// its absence shows the text was stored transformed.
		assertFalse(stored.contains("secret"));
		main.pause().resume();
		item(activity, "note.dog");
	}

	@Test
	public void encryptedFileOpensOnlyWithItsPassword() throws IOException
	{
		MainActivity activity = start();
		newNote(activity, "diary.dog", "今天 hello");
		tap(activity, "diary.dog");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入6位密码", shadowOf(dialog).getTitle().toString());
		enterPassword(dialog, "12");
		assertEquals("输入6位密码", ShadowToast.getTextOfLatestToast());
		// A six-digit but wrong password gives a separate toast from a short one.
		enterPassword(dialog, "654321");
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		// The right password restores the text exactly, non-ASCII characters included.
		assertEquals("今天 hello", content(open(activity, "diary.dog")));

		// Content that was never written by the editor must be reported as damaged even with the
		// right password.
		write(new File(root, "bad.dog"), "garbage");
		main.pause().resume();
		tap(activity, "bad.dog");
		enterPassword(ShadowAlertDialog.getLatestAlertDialog(), "123456");
		// Uses showedToast, which matches any toast shown, not only the latest one.
		assertTrue(ShadowToast.showedToast("文件已被破坏"));
	}

	@Test
	public void editedNoteReopensWhole()
	{
		MainActivity activity = start();
		newNote(activity, "edit.dog", "old");
		// A long text followed by a shorter one checks that each save rewrites the whole file,
		// leaving no tail of the longer content.
		for (String text : new String[] {"笔记 ".repeat(40) + "THE-END", "short"})
		{
			save(open(activity, "edit.dog"), text);
			assertEquals(text, content(open(activity, "edit.dog")));
		}
	}

	@Test
	public void jmdogFileOpensAnEditorThatSavesItEncrypted() throws IOException
	{
		File file = new File(root, "old.jmdog");
		write(file, "plain old");
		MainActivity activity = start();
		// PW is set first because the editor opened for a .jmdog file encrypts with the stored
		// password.
		activity.prefs.edit().putString("PW", "123456").commit();
		// Tapping a .jmdog file starts NewFileActivity directly, without a password dialog.
		tap(activity, "old.jmdog");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewFileActivity.class.getName(), intent.getComponent().getClassName());
		save(Robolectric.buildActivity(NewFileActivity.class, intent).setup().get(), "new text");
		String stored = new String(Files.readAllBytes(file.toPath()));
		assertFalse(stored.contains("plain old"));
		// The saved file must begin with a line of decimal digits followed by a newline and then
		// the body.
		assertTrue(stored.matches("(?s)\\d+\n.*"));
		// EditViewActivity is fed FILE_PATH and the password bytes as REALPASS directly, the same
		// extras it receives from MainActivity.
		Intent edit = new Intent().putExtra("FILE_PATH", file.getPath()).putExtra("REALPASS", "123456".getBytes());
		assertEquals("new text", content(Robolectric.buildActivity(EditViewActivity.class, edit).setup().get()));
	}

	@Test
	public void otherFilesGoToTheSystemViewer() throws IOException
	{
		String[] names = {"song.mp3", "clip.mp4", "photo.png", "book.pdf", "data.xyz"};
		String[] types = {"audio/*", "video/*", "image/*", "application/pdf", "*/*"};
		for (String name : names)
			write(new File(root, name), "x");
		MainActivity activity = start();
		for (int i = 0; i < names.length; i++)
		{
			tap(activity, names[i]);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(types[i], intent.getType());
			assertEquals(new File(root, names[i]).getPath(), intent.getData().getPath());
		}

		// 没有应用能打开，或文件已被删掉：不崩溃
		shadowOf(activity.getApplication()).checkActivities(true);
		tap(activity, "book.pdf");
		assertEquals("没有可以打开此文件的应用", ShadowToast.getTextOfLatestToast());
		new File(root, "data.xyz").delete();
		tap(activity, "data.xyz");
		// A tap on a file deleted after listing must start nothing.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	private MainActivity start()
	{
		// setup() runs create, start and resume, so the list and any help dialog already exist on
		// return.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return main.get();
	}

	private static void write(File file, String text) throws IOException
	{
		// Creates missing parents so nested fixtures such as sub/inner.txt can be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(text.getBytes());
		}
	}

	private static FileItem item(MainActivity activity, String name)
	{
		return (FileItem) list(activity).getAdapter().getItem(position(activity, name));
	}

	private static void tap(MainActivity activity, String name)
	{
		int position = position(activity, name);
		// The position doubles as the row id, and no row view is passed.
		list(activity).performItemClick(null, position, position);
	}

	private static int position(MainActivity activity, String name)
	{
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((FileItem) list.getAdapter().getItem(i)).getFile().getName().equals(name))
				return i;
		// Fails the test when a name is missing from the current listing.
		throw new AssertionError(name + " is not listed");
	}

	private static ListView list(MainActivity activity)
	{
		return activity.findViewById(R.id.file_lv);
	}

	private static void enterPassword(AlertDialog dialog, String password)
	{
		((EditText) dialog.findViewById(R.id.pw)).setText(password);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	// 以密码 123456 经 NewFileActivity 写一个加密笔记
	private void newNote(MainActivity activity, String name, String text)
	{
		// Stores the password the editor encrypts with, and that open later types in.
		activity.prefs.edit().putString("PW", "123456").commit();
		Intent intent = new Intent().putExtra("FILE_PATH", new File(root, name).getPath());
		save(Robolectric.buildActivity(NewFileActivity.class, intent).setup().get(), text);
		// Resuming relists the root so the new note can be tapped.
		main.pause().resume();
	}

	private static void save(android.app.Activity editor, String text)
	{
		((EditText) editor.findViewById(R.id.content_edit)).setText(text);
		editor.findViewById(R.id.save_btn).performClick();
	}

	// 点击 .dog 文件并输入正确密码，打开 EditViewActivity
	private static EditViewActivity open(MainActivity activity, String name)
	{
		tap(activity, name);
		// Enters 123456, matching the password newNote stores.
		enterPassword(ShadowAlertDialog.getLatestAlertDialog(), "123456");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditViewActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is only recorded, so the editor is built from it to inspect what it
		// loaded.
		return Robolectric.buildActivity(EditViewActivity.class, intent).setup().get();
	}

	private static String content(android.app.Activity editor)
	{
		return ((EditText) editor.findViewById(R.id.content_edit)).getText().toString();
	}
}
