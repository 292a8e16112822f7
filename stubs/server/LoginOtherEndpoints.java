package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The pickers of illness types and regions, the version check, and signing in or registering
 * with a QQ, Weibo or WeChat account (login_other.json)
 */
class LoginOtherEndpoints {

	static void register(BackendServer server, final Store store) {
		store.seed("/server/login_other.json");
		// the illness types of category id, as [{id, title}]
		server.add("ill_type_get", request -> {
			JsonArray types = new JsonArray();
			for (JsonElement item : store.list("ill_types")) {
				JsonObject type = item.getAsJsonObject();
				if (type.get("type").getAsString().equals(request.get("id"))) {
					types.add(pick(type, "id", "title"));
				}
			}
			return BackendServer.reply("1", types);
		});
		// the regions under upid (0: the provinces), as [{id, name}]
		server.add("city_get", request -> {
			JsonArray cities = new JsonArray();
			for (JsonElement item : store.list("city_list")) {
				JsonObject city = item.getAsJsonObject();
				if (city.get("upid").getAsString().equals(request.get("upid"))) {
					cities.add(pick(city, "id", "name"));
				}
			}
			return BackendServer.reply("1", cities);
		});
		// the latest release
		server.add("check_version", request -> {
			JsonArray versions = store.list("app_versions");
			return versions.size() == 0 ? BackendServer.code("0")
					: BackendServer.reply("1", versions.get(versions.size() - 1));
		});
		// signs in with phone and password and binds the platform account to that doctor
		server.add("bind_login", request -> {
			JsonObject doctor = store.doctor(request.get("tel"));
			if (doctor == null) {
				return failure("2", "不存在该用户！");
			}
			if (!doctor.get("password").getAsString().equals(request.get("pwd"))) {
				return failure("6", "用户名或密码错误！");
			}
			if (!doctor.get("status").getAsString().equals("1")) {
				return failure("5", "尚未通过审核，请耐心等待！");
			}
			bind(store, request, doctor);
			return BackendServer.reply("1", doctor);
		});
		// sends a code to a phone that is not registered yet
		server.add("get_sms_code", request -> {
			String tel = request.get("tel");
			if (!tel.matches("1\\d{10}")) {
				return failure("3", "请输入正确的手机号码");
			}
			if (store.doctor(tel) != null) {
				return failure("2", "该手机号已注册");
			}
			store.sendSmsCode(tel);
			return BackendServer.code("1");
		});
		// a new doctor (type 1) or organisation (type 2) with the code sent to the phone, bound to
		// the platform account; its profile is still to be filled in (status 0)
		server.add("platform_regist", request -> {
			String tel = request.get("tel");
			if (store.doctor(tel) != null) {
				return failure("2", "该手机号已注册");
			}
			if (!request.get("mobile_code").equals(store.smsCode(tel))) {
				return failure("4", "验证码错误");
			}
			if (!request.get("type").matches("[12]")) {
				return failure("0", "不支持该身份");
			}
			JsonObject doctor = new JsonObject();
			doctor.addProperty("id", store.nextId("doctors"));
			doctor.addProperty("type", request.get("type"));
			doctor.addProperty("telphone", tel);
			doctor.addProperty("password", request.get("pwd"));
			doctor.addProperty("status", "0");
			doctor.addProperty("team_status", "0");
			doctor.add("advs", new JsonArray());
			store.list("doctors").add(doctor);
			bind(store, request, doctor);
			return BackendServer.reply("1", doctor);
		});
	}

	/** The platform account (platform_id 0 WeChat, 1 QQ, 2 Weibo; platform_value) now signs in as the doctor */
	private static void bind(Store store, BackendServer.Request request, JsonObject doctor) {
		JsonArray accounts = store.list("platform_accounts");
		for (int i = accounts.size() - 1; i >= 0; i--) {
			JsonObject account = accounts.get(i).getAsJsonObject();
			if (account.get("platform_id").getAsString().equals(request.get("platform_id"))
					&& account.get("platform_value").getAsString().equals(request.get("platform_value"))) {
				accounts.remove(i);
			}
		}
		JsonObject account = new JsonObject();
		account.addProperty("platform_id", request.get("platform_id"));
		account.addProperty("platform_value", request.get("platform_value"));
		account.addProperty("doctor_id", doctor.get("id").getAsString());
		accounts.add(account);
	}

	private static JsonObject pick(JsonObject from, String... fields) {
		JsonObject to = new JsonObject();
		for (String field : fields) {
			to.add(field, from.get(field));
		}
		return to;
	}

	private static JsonObject failure(String code, String message) {
		JsonObject reply = BackendServer.code(code);
		reply.addProperty("message", message);
		return reply;
	}
}
