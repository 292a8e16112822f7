package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The pickers of the full profile (areas, hospitals, departments, titles, colleges, majors,
 * degrees; seeded from regist_other.json), the profile and certificates save, and the
 * organisation user's profile
 */
class RegistOtherEndpoints {

	/** The profile fields update_userinfo takes, when sent */
	private static final String[] PROFILE = { "user_name", "department", "department_phone", "province", "city",
			"hospital_add", "staff_name", "practitioners_year", "introduction", "school", "major", "degree",
			"direction", "paper" };

	static void register(BackendServer server, final Store store) {
		store.seed("/server/regist_other.json");
		server.add("get_area", request -> list(store, "areas", "upid", request.get("upid")));
		server.add("get_hospital", request -> list(store, "hospitals", "region_id", request.get("region_id")));
		server.add("get_department", request -> list(store, "departments", null, null));
		server.add("get_staff", request -> list(store, "staff", null, null));
		server.add("get_degree", request -> list(store, "degrees", null, null));
		// the college's id comes under the path key "provinveId"
		server.add("get_professinal", request -> list(store, "professinals", "college", request.get("provinveId")));
		server.add("get_college", request -> {
			JsonArray data = new JsonArray();
			for (JsonElement item : list(store, "colleges", "province", request.get("province")).getAsJsonArray("data")) {
				if (item.getAsJsonObject().get("city").getAsString().equals(request.get("city"))) {
					data.add(item);
				}
			}
			return BackendServer.reply("1", data);
		});
		// a doctor's profile fields that are sent, the avatar (file "photo.jpg") and the
		// certificates (files image0..image5, one group each); code 0 for an unknown id
		server.add("update_userinfo", request -> {
			JsonObject doctor = store.find("doctors", "id", request.get("id"));
			if (doctor == null) {
				return BackendServer.code("0");
			}
			for (String field : PROFILE) {
				if (request.params.containsKey(field)) {
					doctor.addProperty(field, request.get(field));
				}
			}
			JsonArray certificates = new JsonArray();
			for (Map.Entry<String, byte[]> file : new TreeMap<String, byte[]>(request.files).entrySet()) {
				if (file.getKey().startsWith("image")) {
					certificates.add(keep(store, "cert_" + request.get("id") + "_" + file.getKey().replace('#', '_'),
							file.getValue()));
				}
			}
			if (certificates.size() > 0) {
				doctor.add("certificates", certificates);
			}
			avatar(store, doctor, request);
			return BackendServer.code("1");
		});
		// the organisation user's name, department, ID card, gender and avatar
		server.add("submit_org_user", request -> {
			JsonObject user = store.find("doctors", "id", request.get("id"));
			if (user == null) {
				JsonObject reply = BackendServer.code("0");
				reply.addProperty("message", "用户不存在");
				return reply;
			}
			for (String field : new String[] { "user_name", "department", "id_card", "gender" }) {
				user.addProperty(field, request.get(field));
			}
			avatar(store, user, request);
			return BackendServer.code("1");
		});
	}

	/** code 1 with the items of the list whose field equals value (all of them when field is null) */
	private static JsonObject list(Store store, String list, String field, String value) {
		JsonArray data = new JsonArray();
		for (JsonElement item : store.list(list)) {
			if (field == null || item.getAsJsonObject().get(field).getAsString().equals(value)) {
				data.add(item);
			}
		}
		return BackendServer.reply("1", data);
	}

	private static void avatar(Store store, JsonObject user, BackendServer.Request request) {
		byte[] photo = request.files.get("photo.jpg");
		if (photo != null) {
			user.addProperty("d_user_img", keep(store, "avatar_" + request.get("id") + ".jpg", photo));
		}
	}

	/** Keeps an uploaded file under /uploads/ and returns its address */
	private static String keep(Store store, String name, byte[] content) {
		store.files.put(name, content);
		return "http://127.0.0.1:" + BackendServer.PORT + "/uploads/" + name;
	}
}
