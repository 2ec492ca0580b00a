/*
 * Opens the app's window once for the whole class, as main does with no arguments. It then presses
 * its controls by component name and checks the temporary database, the message cache file,
 * PushReceiver and the send service state. The tests share one frame and run in name order. The
 * encode test therefore runs first and sets UTF-8 back in a finally block, so later tests see the
 * original group names.
 */
package cn.jpush.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.mellaro.db.TmpDBHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The window, started as main starts it with no argument, driven through its own controls. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MellaroWindowsTest {

	static JFrame frame;

	@BeforeClass
	public static void open() throws Exception {
		// The receiver must point pushhost at itself before the window sends anything.
		PushReceiver.get();
		MellaroWindows.main(new String[0]);
		// Polls for a showing JFrame up to 200 times, 50 ms apart, about 10 s in all, because the
		// window can appear after main returns.
		for (int i = 0; i < 200 && frame == null; i++) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && f instanceof JFrame) {
					frame = (JFrame) f;
				}
			}
		}
		assertNotNull(frame);
		// An empty task on the event thread returns only after the events queued before it, such
		// as building the window, have run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Searches depth first in component order and returns the first match. A null name matches any
	 * component of the type.
	 */
	static <T extends Component> T find(Container c, String name, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, name, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends Component> T find(String name, Class<T> type) {
		return find(frame.getContentPane(), name, type);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Because invokeAndWait returns after the click's listeners finish, the checks that follow see
	 * their results. An exception thrown in a listener comes back wrapped in
	 * InvocationTargetException.
	 */
	static void click(String button) throws Exception {
		AbstractButton b = find(button, AbstractButton.class);
		onEdt(b::doClick);
	}

	/**
	 * Reads the first JComboBox found, which is the group chooser.
	 */
	static List<Object> groups() {
		JComboBox<?> box = find(null, JComboBox.class);
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < box.getItemCount(); i++) {
			items.add(box.getItemAt(i));
		}
		return items;
	}

	static int tmpRows() {
		return TmpDBHelper.getInstance().getTableCount("select count(0) from words", new String[0]);
	}

	@Test
	public void everyLabelButtonAndMenuShowsItsText() {
		assertFalse(frame.getTitle().trim().isEmpty());
		for (String name : Arrays.asList("jLabelMsg", "jLabelImgLink", "jLabelLink", "jLabelResult",
				"jLabelServiceResult")) {
			JLabel label = find(name, JLabel.class);
			assertTrue(name, label.isShowing() && !label.getText().trim().isEmpty());
		}
		for (String name : Arrays.asList("jCheckBoxTest", "jButtonSave", "jButtonToast", "jButtonSendNow",
				"bntStartService", "btnCloseService")) {
			AbstractButton button = find(name, AbstractButton.class);
			assertTrue(name, button.isShowing() && !button.getText().trim().isEmpty());
		}
		for (String name : Arrays.asList("jEditorMsg", "jEditorPaneImgLink", "jEditorPaneLink")) {
			assertTrue(name, find(name, JEditorPane.class).isShowing());
		}
		JMenuBar bar = frame.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			assertFalse(bar.getMenu(m).getText().trim().isEmpty());
			for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
				assertFalse(bar.getMenu(m).getItem(i).getText().trim().isEmpty());
			}
		}
		// Order is ignored; the chooser must hold exactly these three group names.
		assertEquals(new HashSet<>(Arrays.asList("幽默笑话", "搞笑趣图", "一日一美女")), new HashSet<>(groups()));
	}

	@Test
	public void saveCachesTheMessageAndQueuesItInTheTemporaryDatabase() throws Exception {
		String msg = "window save " + System.nanoTime();
		int before = tmpRows();
		onEdt(() -> find("jEditorMsg", JEditorPane.class).setText(msg));
		// The saved row's type must equal this selected index.
		int index = find(null, JComboBox.class).getSelectedIndex();

		click("jButtonSave");

		assertEquals(before + 1, tmpRows());
		Map<String, String> row = TmpDBHelper.getInstance()
				.executeSQLQuery("select content, type from words order by ID desc limit 1").get(0);
		assertTrue(row.get("content").contains(msg));
		assertEquals(String.valueOf(index), row.get("type"));
		// The save also appends the text to the message cache file, read here as UTF-8.
		assertTrue(new String(Files.readAllBytes(Configs.initWordPath().toPath()), "UTF-8").contains(msg));
		assertTrue(find("jLabelResult", JLabel.class).getText().startsWith("保存成功("));

		// A message the database did not take is not reported as saved.
		onEdt(() -> find("jLabelResult", JLabel.class).setText(""));
		// With the temporary database locked, the save cannot insert. The listener's failure
		// arrives wrapped and is caught. The label must stay blank and the row count must not
		// grow.
		try (Connection held = CommandJobsTest.lock(TmpDBHelper.getInstance())) {
			click("jButtonSave");
		} catch (InvocationTargetException notQueued) {
		}
		assertEquals("", find("jLabelResult", JLabel.class).getText());
		assertEquals(before + 1, tmpRows());
	}

	@Test
	public void queryShowsTheNumberOfQueuedRows() throws Exception {
		int rows = tmpRows();
		AbstractButton query = find("jButtonToast", AbstractButton.class);
		// invokeLater is used rather than invokeAndWait because the query opens a modal dialog
		// that blocks the event thread until it is closed. The test polls for the dialog and then
		// disposes of it itself.
		SwingUtilities.invokeLater(query::doClick);
		JDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		assertNotNull(dialog);
		JOptionPane pane = find(dialog.getContentPane(), null, JOptionPane.class);
		// For example, with 7 queued rows the message is "有7条数据".
		assertEquals("有" + rows + "条数据", pane.getMessage());
		JDialog shown = dialog;
		onEdt(shown::dispose);
	}

	@Test
	public void sendNowPushesTheMessageToTheChosenGroup() throws Exception {
		String msg = "window send " + System.nanoTime();
		onEdt(() -> {
			// The chooser shows "搞笑趣图", but the push carries the tag "funpic". The tag therefore
			// comes from the group map's value, not from the displayed name.
			find(null, JComboBox.class).setSelectedItem("搞笑趣图");
			find("jEditorMsg", JEditorPane.class).setText(msg);
		});

		click("jButtonSendNow");

		String body = PushReceiver.get().find(msg);
		assertNotNull(body);
		assertTrue(body, body.contains("\"tag\":[\"funpic\"]"));
	}

	@Test
	public void startAndCloseServiceAndTheStateLabelFollows() throws Exception {
		JLabel state = find("jLabelServiceResult", JLabel.class);
		// The label text and isRunning must both change with each button.
		click("bntStartService");
		assertEquals("服务正在运行..", state.getText());
		assertTrue(MainSendService.getInstance().isRunning());

		click("btnCloseService");
		assertEquals("服务已关闭.", state.getText());
		assertFalse(MainSendService.getInstance().isRunning());
	}

	@Test
	public void encodeMenuRereadsTheGroupsInTheChosenEncoding() throws Exception {
		List<Object> utf8 = groups();
		JMenuBar bar = frame.getJMenuBar();
		try {
			// Item 0 of the second menu sets encodeSet to GBK and reads the group file again. The
			// names then decode differently, so the list must change and must match the keys of
			// the map that was read again.
			onEdt(() -> bar.getMenu(1).getItem(0).doClick());
			assertEquals("GBK", Configs.encodeSet);
			assertNotEquals(utf8, groups());
			assertEquals(new HashSet<Object>(Configs.getWeiGroupFromCache().keySet()), new HashSet<>(groups()));
		} finally {
			// Item 1 sets UTF-8 back, even if a check failed, so later tests see the original
			// names.
			onEdt(() -> bar.getMenu(1).getItem(1).doClick());
		}
		assertEquals("UTF-8", Configs.encodeSet);
		assertEquals(new HashSet<>(utf8), new HashSet<>(groups()));
	}
}
