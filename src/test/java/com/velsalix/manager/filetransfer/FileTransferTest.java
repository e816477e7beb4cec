/*
 * Drives the phone and PC file lists through Robolectric against a RelayServer and a FileService
 * rooted in a temporary folder. Each test then checks list contents, files on disk and the ids
 * passed to the app's FileActionListener. connect() gives every test a fresh FileTransferManager
 * under a new number, plus a fixed tree with C/docs/a.txt, C/b.txt and an empty D/music, and the
 * phone's Downloads folder. Transfers finish off the main thread, so tests block on the notices
 * queue and poll files with arrived. List changes need the main looper idled, which names and menu
 * do before they read or act.
 */
package com.velsalix.manager.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.filebrowser.FileActionListener;
import app.filebrowser.FileItem;
import app.filebrowser.FileItemPC;
import app.filebrowser.FileTransferManager;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import app.net.ServerConnector;
import server.FileService;
import server.RelayServer;

/**
 * The two tabs of FileTransferActivity (FileListActivityPC and FileListActivityMobile) against the server stand-in;
 * they are started on their own, because Robolectric's TabHost only records tabs. FileTransferManager is connected
 * the way ReceiverTask connects it after "agree", and a Send is carried out the way
 * DesktopActivity.handleSendFileIntent does (DesktopActivityTest runs one through the desktop's button and
 * DesktopActivity itself).
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest
{
	/**
	 * Its C and D subfolders show up on the PC tab as drives C: and D:, because connect points
	 * FileService.root at this folder.
	 */
	@Rule
	public TemporaryFolder pc = new TemporaryFolder();

	/**
	 * Static and pre-incremented in connect, so successive tests pass 9001, 9002 and so on to
	 * getInstance.
	 */
	private static int serverNum = 9000;
	private FileTransferApplication app;
	private File phone;
	/**
	 * Ids from onItemAction, which arrive from transfer threads; a blocking queue lets the test
	 * wait for each one with a timeout.
	 */
	private final LinkedBlockingQueue<Integer> notices = new LinkedBlockingQueue<Integer>();
	/**
	 * Written by the listener on transfer threads and read by the test thread, hence a concurrent
	 * list.
	 */
	private final List<Integer> percents = new CopyOnWriteArrayList<Integer>();

	@Before
	public void connect() throws Exception
	{
		RelayServer server = RelayServer.shared();
		// Set before the connection is made, so the server lists and writes inside the temporary
		// folder.
		FileService.root = pc.getRoot();
		ServerConnector.init(RelayServer.HOST, server.getKmsPort()).connectToHost(1, 0);
		app = (FileTransferApplication) RuntimeEnvironment.getApplication();
		app.setFileActionListener(new FileActionListener()
		{
			public void onRefresh() {}
			public void onInitProgress() {}
			public void onProgress(int percent) { percents.add(percent); }
			public void onItemRange(String name, int position, int size) {}
			public void onItemAction(int id, String name) { notices.add(id); }
		});
		// Released here as well as in release(), so no manager from an earlier test exists when
		// getInstance is called.
		FileTransferManager.release();
		FileTransferManager manager = FileTransferManager.getInstance(RelayServer.HOST, server.getRelayPort(), ++serverNum, app);
		// Spins in 10 ms steps until the manager reports its data connection, so no test sends
		// before that connection exists.
		while (!manager.dataConnected)
			Thread.sleep(10);
		phone = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		phone.mkdirs();
		// Gives StatFs for the storage root 100000 total, free and available blocks, so free-space
		// queries made under Robolectric see a non-empty disk.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		new File(pc.getRoot(), "C/docs").mkdirs();
		write(new File(pc.getRoot(), "C/docs/a.txt"), "in docs");
		write(new File(pc.getRoot(), "C/b.txt"), "b");
		new File(pc.getRoot(), "D/music").mkdirs();
	}

	@After
	public void release()
	{
		FileTransferManager.release();
	}

	@Test
	public void pcTabListsDrivesAndNavigates() throws Exception
	{
		Activity screen = open(FileListActivityPC.class);
		ListView list = screen.findViewById(ViewIds.file_list);
		// Folders come first with a trailing slash, then files, so C: shows docs/ before b.txt.
		assertEquals(Arrays.asList("docs/", "b.txt"), names(list));
		assertEquals("Local Disk (C:)", ((TextView) screen.findViewById(ViewIds.drive_button)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("a.txt"), names(list));
		assertEquals("Location: C:/docs/", ((TextView) screen.findViewById(ViewIds.location_text)).getText().toString());
		// A file added on disk appears only after refresh_button, as the next assert shows.
		write(new File(pc.getRoot(), "C/docs/new.txt"), "new");
		screen.findViewById(ViewIds.refresh_button).performClick();
		assertEquals(Arrays.asList("a.txt", "new.txt"), names(list));
		screen.findViewById(ViewIds.up_layout).performClick();
		assertEquals(Arrays.asList("docs/", "b.txt"), names(list));
		screen.findViewById(ViewIds.drive_button).performClick();
		// Item 1 of the drive dialog is D:, whose only entry is the empty music folder.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("music/"), names(list));
	}

	@Test
	public void pcTabMakesRenamesAndRemoves() throws Exception
	{
		Activity screen = open(FileListActivityPC.class);
		ListView list = screen.findViewById(ViewIds.file_list);
		// Menu id 2 makes the folder "made" and id 1 renames b.txt. The typed "renamed" becomes
		// renamed.txt, so the extension is kept. Id 3 deletes docs, with no text to type.
		menu(list, 2, 0, "made");
		menu(list, 1, names(list).indexOf("b.txt"), "renamed");
		assertEquals(Arrays.asList("docs/", "made/", "renamed.txt"), names(list));
		menu(list, 3, names(list).indexOf("docs/"), null);
		assertEquals(Arrays.asList("made/", "renamed.txt"), names(list));
		assertTrue(new File(pc.getRoot(), "C/made").isDirectory());
		assertFalse(new File(pc.getRoot(), "C/docs").exists());
	}

	@Test
	public void phoneTabNavigatesAndEdits() throws Exception
	{
		new File(phone, "sub").mkdirs();
		write(new File(phone, "sub/x.txt"), "x");
		Activity screen = open(FileListActivityMobile.class);
		ListView list = screen.findViewById(ViewIds.fileList);
		// Row 0 is sub/, the only entry in Downloads, so clicking it enters that folder.
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("x.txt"), names(list));
		write(new File(phone, "sub/y.txt"), "y");
		screen.findViewById(ViewIds.refreshButton).performClick();
		assertEquals(Arrays.asList("x.txt", "y.txt"), names(list));
		screen.findViewById(ViewIds.upButton).performClick();
		assertEquals(Arrays.asList("sub/"), names(list));
		menu(list, 2, 0, "made");
		// Renaming a folder moves its contents along, as the check on moved/x.txt shows.
		menu(list, 1, names(list).indexOf("sub/"), "moved");
		menu(list, 3, names(list).indexOf("made/"), null);
		assertEquals(Arrays.asList("moved/"), names(list));
		assertTrue(new File(phone, "moved/x.txt").exists());
	}

	@Test
	public void uploadSendsPhoneFilesAndFoldersIntoThePcFolder() throws Exception
	{
		// 10000 bytes gives an upload long enough to report progress; the last assert requires
		// both 40 and 100 among the percents.
		byte[] big = new byte[10000];
		Arrays.fill(big, (byte) 7);
		Files.write(new File(phone, "big.bin").toPath(), big);
		new File(phone, "dir").mkdirs();
		write(new File(phone, "dir/in.txt"), "inside");
		((ListView) open(FileListActivityPC.class).findViewById(ViewIds.file_list)).performItemClick(null, 0, 0);
		Activity screen = open(FileListActivityMobile.class);
		ListView list = screen.findViewById(ViewIds.fileList);
		tick(list, 0);
		tick(list, 1);
		send(screen, ViewIds.sendButton);
		// 1001 is the done notice of an upload (phone to PC); downloads end with 1002.
		assertEquals(1001, (int) notices.poll(10, TimeUnit.SECONDS));
		assertArrayEquals(big, arrived(new File(pc.getRoot(), "C/docs/big.bin"), 10000));
		assertEquals("inside", new String(arrived(new File(pc.getRoot(), "C/docs/dir/in.txt"), 6), StandardCharsets.UTF_8));
		assertTrue(percents.contains(40) && percents.contains(100));
	}

	@Test
	public void uploadFromAFolderWithParenthesesSendsNamesRelativeToIt() throws Exception
	{
		new File(phone, "p(1)").mkdirs();
		write(new File(phone, "p(1)/x.txt"), "x");
		Activity screen = open(FileListActivityMobile.class);
		ListView list = screen.findViewById(ViewIds.fileList);
		// Entering p(1) before ticking makes x.txt arrive at C/x.txt, not under C/p(1): names
		// travel relative to the folder shown, even with parentheses in its name.
		list.performItemClick(null, 0, 0);
		tick(list, 0);
		send(screen, ViewIds.sendButton);
		assertEquals(1001, (int) notices.poll(10, TimeUnit.SECONDS));
		assertEquals("x", new String(arrived(new File(pc.getRoot(), "C/x.txt"), 1), StandardCharsets.UTF_8));
	}

	/** A cancelled transfer closes the data connection; the next send opens a new one before it uses it. */
	@Test
	public void aSendAfterADisconnectGoesThrough() throws Exception
	{
		write(new File(phone, "a.txt"), "phone");
		// The connection is dropped before any screen opens, and the send below must still end
		// with 1001.
		app.getTransferCallback().disconnect();
		Activity screen = open(FileListActivityMobile.class);
		tick((ListView) screen.findViewById(ViewIds.fileList), 0);
		send(screen, ViewIds.sendButton);
		assertEquals(1001, (int) notices.poll(10, TimeUnit.SECONDS));
		assertEquals("phone", new String(arrived(new File(pc.getRoot(), "C/a.txt"), 5), StandardCharsets.UTF_8));
	}

	@Test
	public void downloadSavesPcFilesAndFoldersIntoThePhoneFolder() throws Exception
	{
		open(FileListActivityMobile.class);
		Activity screen = open(FileListActivityPC.class);
		ListView list = screen.findViewById(ViewIds.file_list);
		// Ticks docs/ and b.txt; the folder arrives on the phone with its file inside.
		tick(list, 0);
		tick(list, 1);
		send(screen, ViewIds.send_button);
		assertEquals(1002, (int) notices.poll(10, TimeUnit.SECONDS));
		assertEquals("in docs", read(new File(phone, "docs/a.txt")));
		assertEquals("b", read(new File(phone, "b.txt")));
	}

	@Test
	public void existingFilesAreOverwrittenResumedOrSkipped() throws Exception
	{
		// Each name exists on both sides with different text, and answerExists answers the prompts
		// overwrite, resume, skip in that order. Downloading gives o.txt "new". For r.txt, the
		// phone's "01234" (5 bytes) is continued from byte 5 of "0123456789". s.txt keeps "phone".
		String[] names = {"o.txt", "r.txt", "s.txt"};
		String[] pcText = {"new", "0123456789", "pc"};
		String[] phoneText = {"old and longer", "01234", "phone"};
		for (int i = 0; i < 3; i++)
		{
			write(new File(pc.getRoot(), "C/" + names[i]), pcText[i]);
			write(new File(phone, names[i]), phoneText[i]);
		}
		Activity mobile = open(FileListActivityMobile.class);
		Activity screen = open(FileListActivityPC.class);
		ListView list = screen.findViewById(ViewIds.file_list);
		for (String name : names)
			tick(list, names(list).indexOf(name));
		send(screen, ViewIds.send_button);
		answerExists(1002);
		assertEquals("new", read(new File(phone, "o.txt")));
		assertEquals("0123456789", read(new File(phone, "r.txt")));
		assertEquals("phone", read(new File(phone, "s.txt")));

		// The upload repeats the three cases the other way. Overwriting C/o.txt with the shorter
		// "up" must leave exactly 2 bytes. Resuming C/r.txt from byte 10 adds "ab" for 12 bytes.
		// Skipped s.txt stays "pc".
		write(new File(phone, "o.txt"), "up");
		write(new File(phone, "r.txt"), "0123456789ab");
		write(new File(pc.getRoot(), "C/o.txt"), "longer on the pc");
		list = mobile.findViewById(ViewIds.fileList);
		for (String name : names)
			tick(list, names(list).indexOf(name));
		send(mobile, ViewIds.sendButton);
		answerExists(1001);
		assertEquals("up", new String(arrived(new File(pc.getRoot(), "C/o.txt"), 2), StandardCharsets.UTF_8));
		assertEquals("0123456789ab", new String(arrived(new File(pc.getRoot(), "C/r.txt"), 12), StandardCharsets.UTF_8));
		assertEquals("pc", read(new File(pc.getRoot(), "C/s.txt")));
	}

	@Test
	public void resumeAnsweredThroughRequestStopGoesOn() throws Exception
	{
		write(new File(pc.getRoot(), "C/r.txt"), "0123456789");
		write(new File(phone, "r.txt"), "01234");
		open(FileListActivityMobile.class);
		Activity screen = open(FileListActivityPC.class);
		ListView list = screen.findViewById(ViewIds.file_list);
		tick(list, names(list).indexOf("r.txt"));
		send(screen, ViewIds.send_button);
		// 18 is the file-exists notice that answerExists also waits for.
		assertEquals(18, (int) notices.poll(10, TimeUnit.SECONDS));
		Thread.sleep(200);
		// Answers with 19, resume, through requestStop instead of setFlag; the download still ends
		// with 1002 and the phone file is completed to ten characters.
		app.getTransferCallback().requestStop(19);
		assertEquals(1002, (int) notices.poll(10, TimeUnit.SECONDS));
		assertEquals("0123456789", read(new File(phone, "r.txt")));
	}

	@Test
	public void aTickedPcRowStaysTickedAndSelectedOnceAfterARefresh() throws Exception
	{
		Activity screen = open(FileListActivityPC.class);
		ListView list = screen.findViewById(ViewIds.file_list);
		// Ticks b.txt, then refreshes. The rebuilt row must still be checked, and the selection
		// must hold one entry, not a second copy.
		tick(list, 1);
		screen.findViewById(ViewIds.refresh_button).performClick();
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(ViewIds.fileCheck)).isChecked());
		assertEquals(1, app.getSelectedFiles().size());
	}

	@Test
	public void downloadOfAFileGoneFromThePcReportsItAndGoesOn() throws Exception
	{
		Activity screen = open(FileListActivityPC.class);
		tick((ListView) screen.findViewById(ViewIds.file_list), 1);
		// Deleted after ticking, so the list still offers b.txt when Send is pressed.
		new File(pc.getRoot(), "C/b.txt").delete();
		send(screen, ViewIds.send_button);
		// Notice 1 reports the missing file; requestStop(1) answers it and the transfer goes on to
		// the done notice 1002.
		assertEquals(1, (int) notices.poll(10, TimeUnit.SECONDS));
		Thread.sleep(200);
		app.getTransferCallback().requestStop(1);
		assertEquals(1002, (int) notices.poll(10, TimeUnit.SECONDS));
	}

	/** FileTransferActivity2 holds both lists as pages: a context menu acts on its own page's list only. */
	@Test
	public void eachPageOfTheSecondScreenRenamesItsOwnItem() throws Exception
	{
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "Music").mkdirs();
		FileTransferActivity2 screen = Robolectric.buildActivity(FileTransferActivity2.class).setup().get();
		ViewPager2 pager = screen.findViewById(ViewIds.view_pager);
		// Moving to page 1 and idling lets ViewPager2 create the second page's fragment, so
		// getFragments holds both pages.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
		ListView pcList = pages.get(0).getView().findViewById(ViewIds.fileList);
		ListView phoneList = pages.get(1).getView().findViewById(ViewIds.fileList);
		menu(phoneList, 1, names(phoneList).indexOf("Music/"), "tunes");
		assertTrue(new File(storage, "tunes").isDirectory());
		// The phone-page rename left the PC page untouched; the PC rename below must likewise
		// leave tunes in place.
		assertEquals(Arrays.asList("docs/", "b.txt"), names(pcList));
		pager.setCurrentItem(0, false);
		menu(pcList, 1, names(pcList).indexOf("b.txt"), "c");
		assertEquals(Arrays.asList("docs/", "c.txt"), names(pcList));
		assertTrue(new File(storage, "tunes").isDirectory());
	}

	@Test
	public void sendWithNothingSelectedShowsTheToast() throws Exception
	{
		Activity screen = open(FileListActivityPC.class);
		screen.findViewById(ViewIds.send_button).performClick();
		// With no row ticked, Send shows the noFileSelected toast.
		assertEquals(screen.getString(StringIds.noFileSelected), ShadowToast.getTextOfLatestToast());
	}

	/** Answers the three "file exists" notices with overwrite, resume and skip, then expects the done notice. */
	private void answerExists(int done) throws Exception
	{
		// Each prompt is awaited as notice 18 before its answer goes through setFlag. If no notice
		// arrives within 10 seconds, poll returns null and unboxing it throws.
		for (int flag : new int[] {20, 19, 21})
		{
			assertEquals(18, (int) notices.poll(10, TimeUnit.SECONDS));
			Thread.sleep(200);
			app.getTransferCallback().setFlag(flag, false);
		}
		assertEquals(done, (int) notices.poll(10, TimeUnit.SECONDS));
	}

	private static Activity open(Class<? extends Activity> screen)
	{
		// setup takes the activity through creation and resume, so its views and adapter exist
		// when the test looks them up.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Presses Send and hands its intent to FileTransferManager as DesktopActivity.handleSendFileIntent does. */
	private void send(Activity screen, int button) throws Exception
	{
		screen.findViewById(button).performClick();
		Intent intent;
		// Send starts an activity carrying the selection, and the loop polls for it in 10 ms
		// steps. Request 17 goes to sendFileList; any other request goes to sendItems.
		while ((intent = shadowOf(screen).getNextStartedActivity()) == null)
			Thread.sleep(10);
		ArrayList list = intent.getParcelableArrayListExtra("fileList");
		if (intent.getIntExtra("request", -1) == 17)
			app.getTransferCallback().sendFileList(17, list, 0);
		else
			app.getTransferCallback().sendItems(0, list);
	}

	private static List<String> names(ListView list)
	{
		// Idling first lets posted adapter updates land before the rows are read. The count check
		// then fails if the ListView was not told about a change.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			// Phone adapters hold FileItem and PC adapters hold FileItemPC; both names carry a
			// trailing slash for folders, as the asserts show.
			names.add(item instanceof FileItem ? ((FileItem) item).getName() : ((FileItemPC) item).getName());
		}
		return names;
	}

	private static void tick(ListView list, int position)
	{
		((CheckBox) list.getAdapter().getView(position, null, list).findViewById(ViewIds.fileCheck)).performClick();
	}

	/** Long-presses a row, picks the context menu item with that id (ids are menu positions) and answers its dialog (typing text if given). */
	private static void menu(ListView list, int id, int position, String text)
	{
		// Measuring and laying out at 480x800 gives the list child views to long-press. getChildAt
		// counts from the first visible row, so position must be on screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, id, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void write(File file, String text) throws Exception
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** An upload's done notice comes when the phone has sent the last byte: waits for the PC to have written them. */
	private static byte[] arrived(File file, long length) throws Exception
	{
		// Waits up to 500 × 10 ms = 5 s for the expected length, then returns whatever is there,
		// so a short file fails the caller's assert.
		for (int i = 0; i < 500 && file.length() != length; i++)
			Thread.sleep(10);
		return Files.readAllBytes(file.toPath());
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
