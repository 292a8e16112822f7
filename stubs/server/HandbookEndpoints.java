package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The medicine library of the handbook: search by name and one medicine by its code */
class HandbookEndpoints {

	static void register(BackendServer server, final Store store) {
		store.seed("/server/handbook.json");
		// code 1, data = the medicines whose name holds the keyword (all of them for an empty one)
		server.add("search_medicine", request -> {
			JsonArray found = new JsonArray();
			for (JsonElement item : store.list("medicines")) {
				if (item.getAsJsonObject().get("name").getAsString().contains(request.get("keyword"))) {
					found.add(item);
				}
			}
			return BackendServer.reply("1", found);
		});
		// code 1, data = the medicine of that code (its id keys the app's local suns_medicine rows);
		// 0 for an unknown code
		server.add("get_medicine_detail", request -> {
			JsonObject medicine = request.get("code").isEmpty() ? null
					: store.find("medicines", "code", request.get("code"));
			return medicine == null ? BackendServer.code("0") : BackendServer.reply("1", medicine);
		});
	}
}
