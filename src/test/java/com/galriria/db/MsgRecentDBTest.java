package com.galriria.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galriria.entity.MsgRecent;
import com.galriria.helper.GlobalVariable;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recent conversation list as the chat screens keep it, through MsgRecentDB's SQL on the user's chat database. */
@RunWith(RobolectricTestRunner.class)
public class MsgRecentDBTest {

	@Before
	public void openUsersDatabase() {
		ChatDBOpenHelper.closeConnection();
		GlobalVariable.UserID = 88801;
	}

	@After
	public void close() {
		ChatDBOpenHelper.closeConnection();
		GlobalVariable.UserID = 0;
	}

	@Test
	public void conversationsAreAddedUpdatedResetAndDeletedPerPartner() {
		MsgRecentDB.addMsgRecent(new MsgRecent("13800138801", 1, "张三", "你好", 10, 2, 1, 1000));
		MsgRecentDB.addMsgRecent(new MsgRecent("80010007", 1, "陳大文", "[图片]", 1, 1, 0, 3000));
		MsgRecentDB.addMsgRecent(new MsgRecent("admin", 1, "系统消息", "欢迎", 2, 5, 0, 2000));

		// newest first
		ArrayList<MsgRecent> list = MsgRecentDB.getMsgRecentList();
		assertEquals(3, list.size());
		assertEquals("陳大文", list.get(0).showName);
		assertEquals("admin", list.get(1).partner);
		assertEquals("13800138801", list.get(2).partner);

		// an update changes that partner's row only
		MsgRecent zhang = MsgRecentDB.getMsgRecent("13800138801");
		zhang.content = "在吗";
		zhang.unReadCount++;
		zhang.time = 4000;
		assertEquals(1, MsgRecentDB.update(zhang));
		assertEquals(3, MsgRecentDB.getMsgRecent("13800138801").unReadCount);
		assertEquals("在吗", MsgRecentDB.getMsgRecentList().get(0).content);
		assertEquals("欢迎", MsgRecentDB.getMsgRecent("admin").content);

		// opening a conversation clears its unread count only
		MsgRecentDB.resetUnReadCount("admin");
		assertEquals(0, MsgRecentDB.getMsgRecent("admin").unReadCount);
		assertEquals(3, MsgRecentDB.getMsgRecent("13800138801").unReadCount);

		// at start and stop, transfers left running become failed: 10 -> 12, 1 -> 3; others stay
		MsgRecentDB.resetProcess();
		assertEquals(12, MsgRecentDB.getMsgRecent("13800138801").transferState);
		assertEquals(3, MsgRecentDB.getMsgRecent("80010007").transferState);
		assertEquals(2, MsgRecentDB.getMsgRecent("admin").transferState);

		MsgRecentDB.delete("admin");
		assertNull(MsgRecentDB.getMsgRecent("admin"));
		list = MsgRecentDB.getMsgRecentList();
		assertEquals(2, list.size());
		assertEquals("80010007", list.get(1).partner);
	}
}
