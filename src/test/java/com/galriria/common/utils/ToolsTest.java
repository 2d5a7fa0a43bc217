package com.galriria.common.utils;

import static org.junit.Assert.assertEquals;

import com.galriria.helper.ConfigService;
import com.galriria.rmi.bean.ViewMonthSignResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cached lists: the sign-in calendar's month ("day‖sign" entries) and the promotions' "title‖text" entries. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void storedListsComeBackAsListsAndMaps() {
		ConfigService config = ConfigService.getConfigService();
		List<ViewMonthSignResp.Info> month = new ArrayList<ViewMonthSignResp.Info>();
		for (String[] daySign : new String[][] { { "3", "0" }, { "12", "1" }, { "25", "0" } }) {
			ViewMonthSignResp.Info info = new ViewMonthSignResp.Info();
			info.day = daySign[0];
			info.iSign = daySign[1];
			month.add(info);
		}
		Tools.putStringList(config.getEditor(), "2024_5", month).commit();
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("3", "0");
		expected.put("12", "1");
		expected.put("25", "0");
		assertEquals(expected, Tools.getStringMap(config.getSharedPreferences(), "2024_5"));

		List<String> notes = Arrays.asList("充值优惠‖充100送20, \"限时\"\n详见", "", "新功能‖[免费]");
		Tools.putStringList(config.getEditor(), "PromotionsInfos", notes).commit();
		assertEquals(notes, Tools.getStringList(config.getSharedPreferences(), "PromotionsInfos"));
		assertEquals(0, Tools.getStringList(config.getSharedPreferences(), "helpInfos").size());
	}
}
