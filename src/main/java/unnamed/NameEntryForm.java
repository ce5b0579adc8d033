/*
 * Collects a player's name after a game ends and stores it with the score in a five-entry
 * high-score record store. The constructor shows the form at once and opens the store, which stays
 * open across commands until a save, cancel or failure closes it. On OK, commandAction walks the
 * records in descending score order and either raises the overwrite Alert for a matching name or
 * adds or replaces a record. The Alert's commands then overwrite the matched record or return to
 * the form, and each finishing path goes back to the canvas with a new MenuScreen.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 名字输入窗口类。包含一个用来输入玩家名字的表单、确定和取消命令，以及名字重复时的确认Alert。
 *
 */
public class NameEntryForm implements Screen, CommandListener, RecordComparator {

	public String message = null;// 游戏结束时的提示信息，根据是否通关设置其值

	public Form form = null;

	public Alert confirmAlert;
	public TextField nameField = null;
	public Command okCommand;
	public Command cancelCommand;
	public Command overwriteCommand;
	public Command keepCommand;

	public long score;
	public String playerName;

	/**
	 * Records are stored as name, separator, score in UTF-8; names are split at the last
	 * separator, so a name containing ';' still parses.
	 */
	public char separator = ';'; // 数据项之间的分隔字符，用于将玩家的数据项分隔开
	public RecordStore recordStore;
	/**
	 * Set by the scan in commandAction to the duplicate-name match that overwriteCommand writes
	 * to, or to the fifth-ranked record.
	 */
	public int recordId;

	// isWin表示是否通关，scoreParam为得分
	public NameEntryForm(boolean isWin, long scoreParam) {
		// 确定表单提示信息
		if (isWin) {
			message = "您取得了通关伟业!";
		} else {
			message = "您壮烈战死了!";
		}
		score = scoreParam;
		// 创建表单
		form = new Form(message);
		// 创建TextField
		nameField = new TextField("请输入您的名字(用于排行榜显示):", "", 4,
				TextField.ANY);
		// 创建按钮
		okCommand = new Command("确定", Command.OK, 1);
		cancelCommand = new Command("取消", Command.CANCEL, 1);

		// 将组件加入到Form中
		form.append(nameField);
		form.addCommand(okCommand); // 将命令加入表单
		form.addCommand(cancelCommand);
		form.setCommandListener(this); // 为表单设定监听器
		// 显示表单
		Display.getDisplay(GameMIDlet.instance).setCurrent(form);
		// 创建或打开最高分数记录库
		try {
			// If this fails recordStore stays null; OK then throws inside its try, is caught, and
			// goes to the menu without saving.
			recordStore = RecordStore.openRecordStore("phoenixDancesOrder",
					true);
		} catch (Exception e) {
		}
	}

	public void showForm() {
		Display.getDisplay(GameMIDlet.instance).setCurrent(form);
	}

	// 绘制提示信息
	public void draw(Graphics g) {
		g.setColor(0xff00);
		// Draws in green (0x00FF00), starting 80 pixels left of the canvas centre.
		int resultY = GameMIDlet.gameCanvas.getHeight() >> 1;
		int resultX = GameMIDlet.gameCanvas.getWidth() >> 1;
		g.drawString(message, resultX - 80, resultY, Graphics.LEFT
				| Graphics.TOP);
	}

	public void update() {

	}

	// 命令处理
	public void commandAction(Command cmd, Displayable d) {
		if (cmd == cancelCommand) {
			closeStore();
			GameMIDlet.showCanvas();
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new MenuScreen());
		}
		if (cmd == okCommand) {
			// 获得传递的名字，将其保存在成员变量中
			try {
				// Passing this as comparator orders records by compare, highest score first,
				// because compare returns PRECEDES for the larger score.
				RecordEnumeration enumeration = recordStore.enumerateRecords(
						null, this, false);
				String name;
				int recordNum = 0;
				playerName = nameField.getString();

				while (enumeration.hasNextElement()) {
					recordId = enumeration.nextRecordId();
					byte[] buf = recordStore.getRecord(recordId);
					String record = new String(buf, "UTF-8");
					name = record.substring(0,
							record.lastIndexOf(separator)).trim();
					// A match leaves the store open and recordId on that record for
					// overwriteCommand; only the first five records in score order are checked for
					// a match.
					if (playerName.equals(name)) {
						// The Alert is built once and reused, with only its text refreshed on
						// later duplicates.
						if (confirmAlert == null) {
							confirmAlert = new Alert("确认窗口",
									"您输入的名字已存在?确认覆盖原来记录吗?\r\n原记录:" + record, null,
									AlertType.CONFIRMATION);
							confirmAlert.setTimeout(Alert.FOREVER);
							overwriteCommand = new Command("确认", Command.CANCEL, 1);
							keepCommand = new Command("取消", Command.CANCEL, 1);
							confirmAlert.addCommand(overwriteCommand);
							confirmAlert.addCommand(keepCommand);
							confirmAlert.setCommandListener(this);
						} else {
							confirmAlert.setString("您输入的名字已存在?确认覆盖原来记录吗?\r\n原记录:"
									+ record);
						}
						Display.getDisplay(GameMIDlet.instance).setCurrent(
								confirmAlert);
						return;
					}
					// Once more than 4 records have been checked, recordId is the fifth record in
					// score order, the one a new score replaces.
					recordNum++;
					if (recordNum > 4)
						break;
				}

				// For example with stored scores 900, 700, 500, 300 and 100, a new 100 replaces
				// the fifth (compare gives EQUIVALENT) and a new 50 is dropped (PRECEDES); an
				// empty store simply gains a record.
				String scoreString = playerName + separator + score;
				byte[] scoreBytes = scoreString.getBytes("UTF-8");
				// 保存玩家得分. A table of fewer than five gains a record; a full one replaces its
				// fifth only when the new score is not lower.
				if (recordNum <= 4)
					recordStore.addRecord(scoreBytes, 0, scoreBytes.length);
				else if (compare(recordStore.getRecord(recordId), scoreBytes) != RecordComparator.PRECEDES)
					recordStore.setRecord(recordId, scoreBytes, 0,
							scoreBytes.length);

				recordStore.closeRecordStore(); // 关闭记录存储

			} catch (Exception e) {
				e.printStackTrace();
				closeStore();
			}

			// 如果没有对话框显示了，转到主菜单界面
			GameMIDlet.showCanvas();
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new MenuScreen());
		} else if (cmd == overwriteCommand) {
			// recordId still points at the duplicate found by the OK scan, since nothing changes
			// it while the Alert is shown.
			String scoreString = playerName + separator + score;
			try {
				byte[] scoreBytes = scoreString.getBytes("UTF-8");
				// 保存玩家得分
				recordStore.setRecord(recordId, scoreBytes, 0,
						scoreBytes.length);
				recordStore.closeRecordStore(); // 关闭记录存储
			} catch (Exception e) {
			}
			GameMIDlet.showCanvas();
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new MenuScreen());
		} else if (cmd == keepCommand) {
			// The store stays open, so pressing OK again rescans with the edited name.
			Display.getDisplay(GameMIDlet.instance).setCurrent(form);
		}
	}

	// 关闭记录存储；已关闭或未能打开时什么也不做
	private void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Only the text after the last ';' is read, parsed as an int, and names are ignored; scores
	 * 500 against 300 give PRECEDES, so the larger score comes first.
	 */
	public int compare(byte[] rec1, byte[] rec2) {
		String name1 = null, name2 = null;
		String rec1Str = new String(rec1);
		String rec2Str = new String(rec2);
		name1 = rec1Str.substring(rec1Str.lastIndexOf(';') + 1,
				rec1Str.length());
		name2 = rec2Str.substring(rec2Str.lastIndexOf(';') + 1,
				rec2Str.length());
		int score1 = Integer.parseInt(name1.trim());
		int score2 = Integer.parseInt(name2.trim());
		if (score1 < score2)
			return RecordComparator.FOLLOWS;
		else if (score1 > score2)
			return RecordComparator.PRECEDES;
		else
			// 如果分数相同，就返回相等
			return RecordComparator.EQUIVALENT;
	}

}
