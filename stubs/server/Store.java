package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's data, held in memory and seeded from seed.json: the request key, the doctors
 * (each a JSON object in the shape the app's UserInfo reads, plus its password) and the codes sent
 * by SMS, which the server prints instead of sending.
 */
public class Store {

	private final JsonObject data;
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Random random = new Random();
	/** Uploaded files by name, served under /uploads/ beside the seeded ones in server/uploads */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Store(JsonObject data) {
		this.data = data;
	}

	static Store fromSeed() {
		return new Store(BackendServer.readJson("/server/seed.json"));
	}

	/** Adds the lists of another seed file, for an endpoint group that brings its own data */
	public void seed(String resource) {
		for (Map.Entry<String, JsonElement> entry : BackendServer.readJson(resource).entrySet()) {
			data.add(entry.getKey(), entry.getValue());
		}
	}

	public String keyValue() {
		return data.get("key").getAsString();
	}

	public JsonArray list(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The first object of the list whose field equals value, or null */
	public JsonObject find(String list, String field, String value) {
		for (JsonElement item : list(list)) {
			JsonObject object = item.getAsJsonObject();
			if (object.has(field) && object.get(field).getAsString().equals(value)) {
				return object;
			}
		}
		return null;
	}

	public JsonObject doctor(String tel) {
		return find("doctors", "telphone", tel);
	}

	/** A new id, one above the largest in the list */
	public String nextId(String list) {
		int max = 0;
		for (JsonElement item : list(list)) {
			max = Math.max(max, item.getAsJsonObject().get("id").getAsInt());
		}
		return String.valueOf(max + 1);
	}

	/** Makes, keeps and "sends" (prints) a 6-digit code for the phone */
	public String sendSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}
}
