package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The doctor's sign-up: the SMS code, the new account and its basic profile with the avatar */
class RegistEndpoints {

	static void register(BackendServer server, final Store store) {
		// code 1: sent; 2: not a phone number; 5: the number is already registered
		server.add("get_code_regist", request -> {
			String mobile = request.get("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return BackendServer.code("2");
			}
			if (store.doctor(mobile) != null) {
				return BackendServer.code("5");
			}
			store.sendSmsCode(mobile);
			return BackendServer.code("1");
		});
		// code 1 with data = the new id; 2: not a phone number; 4: already registered; 5: wrong code
		server.add("register", request -> {
			String tel = request.get("tel");
			if (!tel.matches("1\\d{10}")) {
				return BackendServer.code("2");
			}
			if (store.doctor(tel) != null) {
				return BackendServer.code("4");
			}
			if (!request.get("mobile_code").equals(store.smsCode(tel))) {
				return BackendServer.code("5");
			}
			JsonObject doctor = new JsonObject();
			String id = store.nextId("doctors");
			doctor.addProperty("id", id);
			doctor.addProperty("type", request.get("type"));
			doctor.addProperty("telphone", tel);
			doctor.addProperty("password", request.get("pwd"));
			doctor.addProperty("last_ip", request.get("ip"));
			doctor.addProperty("status", "0");
			doctor.addProperty("team_status", "0");
			doctor.addProperty("user_name", "");
			doctor.addProperty("hospital_add", "0");
			doctor.addProperty("department", "0");
			doctor.addProperty("department_phone", "");
			doctor.addProperty("staff_name", "0");
			doctor.add("advs", new JsonArray());
			store.list("doctors").add(doctor);
			return BackendServer.reply("1", new JsonPrimitive(id));
		});
		// the basic profile of a doctor waiting for review, with the avatar as the file "photo.jpg"
		server.add("update_necessary_userinfo", request -> {
			JsonObject doctor = store.find("doctors", "id", request.get("id"));
			if (doctor == null) {
				return BackendServer.code("0");
			}
			for (String field : new String[] { "user_name", "province", "city", "hospital_add", "department",
					"department_phone", "staff_name" }) {
				doctor.addProperty(field, request.get(field));
			}
			byte[] photo = request.files.get("photo.jpg");
			if (photo != null) {
				String name = "avatar_" + request.get("id") + ".jpg";
				store.files.put(name, photo);
				doctor.addProperty("d_user_img", "http://127.0.0.1:" + BackendServer.PORT + "/uploads/" + name);
			}
			return BackendServer.code("1");
		});
	}
}
