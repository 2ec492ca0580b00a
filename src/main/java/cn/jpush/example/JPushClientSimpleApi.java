package cn.jpush.example;

import cn.jiguang.common.ClientConfig;
import cn.jpush.api.JPushClient;
import cn.jpush.api.push.PushResult;
import cn.jpush.api.push.model.Message;
import cn.jpush.api.push.model.Platform;
import cn.jpush.api.push.model.PushPayload;
import cn.jpush.api.push.model.audience.Audience;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Pushes messages to the app users of a group as JPush custom messages. The app key, master
 * secret and push host come from the settings.
 */
public class JPushClientSimpleApi {

	/**
	 * Pushes the record to the devices tagged group; true when the push server took it.
	 */
	public static boolean sendMellaro(String group, String content, String imglink, String link, String date,
			boolean test) {
		JPushClient client = null;
		try {
			String json = ConfigTools.parseMellaRoToJsonStr(group, content, imglink, link, date, test);
			ClientConfig config = ClientConfig.getInstance();
			config.setPushHostName(Configs.getPro("pushhost", "https://api.jpush.cn"));
			client = new JPushClient(Configs.getPro("mastersecret", ""), Configs.getPro("appkey", ""), null, config);
			PushPayload payload = PushPayload.newBuilder().setPlatform(Platform.all())
					.setAudience(Audience.tag(group)).setMessage(Message.content(json)).build();
			PushResult result = client.sendPush(payload);
			LogTools.log("push", result.toString());
			LogTools.logToFile("push", group + " msg_id " + result.msg_id);
			return result.isResultOK();
		} catch (Exception e) {
			LogTools.log("push", e.toString());
			LogTools.logToFile("push", e);
			return false;
		} finally {
			if (client != null)
				client.close();
		}
	}

	/**
	 * Takes up to count queued records of type from the main database and pushes each; returns
	 * how many went out.
	 */
	public static int sendFromDB(int count, int type) {
		int sent = 0;
		ArrayList<JsonObject> list = MellaroService.readMellaroFromCache(count, type);
		for (JsonObject o : list) {
			if (sendMellaro(get(o, ConfigTools.TAG_MELLARO_Group), get(o, ConfigTools.TAG_MELLARO_Content),
					get(o, ConfigTools.TAG_MELLARO_imglink), get(o, ConfigTools.TAG_MELLARO_link),
					get(o, ConfigTools.TAG_MELLARO_date), o.has(ConfigTools.TAG_MELLARO_test)
							&& o.get(ConfigTools.TAG_MELLARO_test).getAsBoolean())) {
				sent++;
			}
		}
		return sent;
	}

	private static String get(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
