package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Sign-in, the forgotten password and the registered counts */
class AccountEndpoints {

	static void register(BackendServer server, final Store store) {
		// code 1: signed in, data = the doctor; 2: no such user; 3: not a phone number;
		// 5: right password but not yet approved (status "0"), data = the doctor; 6: wrong password
		server.add("login", request -> {
			String tel = request.get("tel");
			if (!tel.matches("1\\d{10}")) {
				return BackendServer.code("3");
			}
			JsonObject doctor = store.doctor(tel);
			if (doctor == null) {
				return BackendServer.code("2");
			}
			if (!doctor.get("password").getAsString().equals(request.get("pwd"))) {
				return BackendServer.code("6");
			}
			doctor.addProperty("last_ip", request.get("ip"));
			return BackendServer.reply(doctor.get("status").getAsString().equals("1") ? "1" : "5", doctor);
		});
		// sends a code to a registered phone; code 0 for an unknown one
		server.add("get_code_findpass", request -> {
			String mobile = request.get("mobile");
			if (store.doctor(mobile) == null) {
				return BackendServer.code("0");
			}
			store.sendSmsCode(mobile);
			return BackendServer.code("1");
		});
		server.add("check_phone_number",
				request -> BackendServer.code(store.doctor(request.get("tel")) == null ? "0" : "1"));
		// code 1: the code sent to the phone; 4: no code was sent to it; 0: another code
		server.add("check_code", request -> {
			String sent = store.smsCode(request.get("mobile"));
			if (sent == null) {
				return BackendServer.code("4");
			}
			return BackendServer.code(sent.equals(request.get("mobile_code")) ? "1" : "0");
		});
		server.add("reset_pwd", request -> {
			JsonObject doctor = store.doctor(request.get("tel"));
			if (doctor == null || request.get("pwd").isEmpty()) {
				return BackendServer.code("0");
			}
			doctor.addProperty("password", request.get("pwd"));
			return BackendServer.code("1");
		});
		// the registered doctors (type 1), organisations (types 2, 3) and students (type 4)
		server.add("get_type_count", request -> {
			int ys = 0, jg = 0, xs = 0;
			for (JsonElement item : store.list("doctors")) {
				String type = item.getAsJsonObject().get("type").getAsString();
				if (type.equals("1")) {
					ys++;
				} else if (type.equals("2") || type.equals("3")) {
					jg++;
				} else if (type.equals("4")) {
					xs++;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("ys", String.valueOf(ys));
			data.addProperty("jg", String.valueOf(jg));
			data.addProperty("xs", String.valueOf(xs));
			return BackendServer.reply("1", data);
		});
	}
}
