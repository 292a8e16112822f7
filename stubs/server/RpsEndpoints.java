package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The treatment queue (rps): a doctor's groups under a check type, the patients' treatment plans
 * in a group (time in seconds, counts, call status "1" in treatment, "2" waiting, "3" done,
 * "4" skipped), the minutes taken in each hour, and the group's last call. Seeded from rps.json.
 */
class RpsEndpoints {

	private static final String[] PATIENT_FIELDS = { "name", "sex", "phone", "birthday", "headImage", "backupPhone" };

	static void register(BackendServer server, final Store store) {
		store.seed("/server/rps.json");
		server.add("get_rps_groups", request -> {
			JsonArray groups = new JsonArray();
			for (JsonElement item : store.list("rps_groups")) {
				JsonObject group = item.getAsJsonObject();
				if (is(group, "userId", request.get("user_id")) && is(group, "type", request.get("type"))) {
					groups.add(group);
				}
			}
			return BackendServer.reply("1", groups);
		});
		server.add("add_rps_group", request -> {
			String name = request.get("name").trim();
			if (name.isEmpty()) {
				return fail("组名不能为空");
			}
			if (group(store, request.get("user_id"), request.get("type"), name) != null) {
				return fail("该组已存在");
			}
			JsonObject group = new JsonObject();
			group.addProperty("userId", request.get("user_id"));
			group.addProperty("type", request.get("type"));
			group.addProperty("name", name);
			store.list("rps_groups").add(group);
			return BackendServer.code("1");
		});
		server.add("get_rps_plans", request -> withPatients(store, plans(store, request), Long.MAX_VALUE));
		// the plans that have started by the end of today
		server.add("get_rps_queue", request -> {
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DAY_OF_MONTH, 1);
			tomorrow.set(Calendar.HOUR_OF_DAY, 0);
			tomorrow.set(Calendar.MINUTE, 0);
			tomorrow.set(Calendar.SECOND, 0);
			return withPatients(store, plans(store, request), tomorrow.getTimeInMillis() / 1000);
		});
		// the call shown to the waiting patients
		server.add("update_rps_status", request -> {
			JsonObject group = group(store, request.get("user_id"), request.get("chk_type"), request.get("group_num"));
			if (group == null) {
				return fail("没有这个组");
			}
			group.addProperty("curName", request.get("cur_name"));
			group.addProperty("nextName", request.get("next_name"));
			group.addProperty("status", request.get("status"));
			group.addProperty("updateTime", String.valueOf(System.currentTimeMillis() / 1000));
			return BackendServer.code("1");
		});
		// "3" (done) counts one more treatment
		server.add("set_rps_plan_status", request -> {
			String status = request.get("status");
			for (JsonObject plan : plans(store, request)) {
				if (is(plan, "id", request.get("id")) && status.matches("[1-4]")) {
					plan.addProperty("status", status);
					if (status.equals("3") && unfinished(plan)) {
						plan.addProperty("doneCount", String.valueOf(count(plan, "doneCount") + 1));
					}
					return BackendServer.code("1");
				}
			}
			return fail("没有这个计划");
		});
		// hours 07 to 22: the minutes taken by the unfinished plans, their number and a label
		server.add("get_rps_cycles", request -> {
			JsonArray cycles = new JsonArray();
			for (int hour = 7; hour <= 22; hour++) {
				List<String> minutes = new ArrayList<String>();
				for (JsonObject plan : plans(store, request)) {
					String[] time = hourMinute(plan.get("time").getAsString()).split(":");
					if (unfinished(plan) && Integer.parseInt(time[0]) == hour) {
						minutes.add(time[1]);
					}
				}
				Collections.sort(minutes);
				JsonObject cycle = new JsonObject();
				cycle.addProperty("hour", String.format(Locale.CHINA, "%02d", hour));
				cycle.addProperty("minutes", String.join(",", minutes));
				cycle.addProperty("value", String.valueOf(minutes.size()));
				cycle.addProperty("label", hour + "点");
				cycles.add(cycle);
			}
			return BackendServer.reply("1", cycles);
		});
		server.add("query_rps_patient", request -> {
			JsonObject patient = store.find("rps_patients", "phone", request.get("value"));
			if (patient == null) {
				patient = store.find("rps_patients", "idCard", request.get("value"));
			}
			if (patient == null) {
				return fail("新患者，请填写姓名和身份证号");
			}
			JsonObject reply = patient.deepCopy();
			reply.addProperty("patientId", patient.get("id").getAsString());
			return BackendServer.reply("1", reply);
		});
		server.add("check_rps_idcard", request -> store.find("rps_patients", "idCard", request.get("id_card")) == null
				? BackendServer.code("1") : fail("该身份证已被注册"));
		// a known patient's plan in the group is changed, else a new one is made (and the patient
		// too when there is no patient_id); the slot must not be another unfinished plan's
		server.add("add_rps_plan", request -> {
			if (group(store, request.get("user_id"), request.get("chk_type"), request.get("group_num")) == null) {
				return fail("没有这个组");
			}
			String patientId = request.get("patient_id");
			if (patientId.isEmpty()) {
				String idCard = request.get("id_card");
				if (request.get("name").isEmpty() || !request.get("phone").matches("1\\d{10}")
						|| !idCard.matches("\\d{17}[0-9Xx]")) {
					return fail("患者资料不全");
				}
				if (store.find("rps_patients", "idCard", idCard) != null) {
					return fail("该身份证已被注册");
				}
				patientId = store.nextId("rps_patients");
				JsonObject patient = new JsonObject();
				patient.addProperty("id", patientId);
				patient.addProperty("name", request.get("name"));
				patient.addProperty("sex", (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女");
				patient.addProperty("phone", request.get("phone"));
				patient.addProperty("idCard", idCard);
				patient.addProperty("birthday", String.valueOf(birthday(idCard)));
				patient.addProperty("headImage", "");
				patient.addProperty("backupPhone", "");
				store.list("rps_patients").add(patient);
			} else if (store.find("rps_patients", "id", patientId) == null) {
				return fail("没有这个患者");
			}
			String slot = hourMinute(request.get("time"));
			JsonObject own = null;
			int planCount = 0;
			for (JsonObject plan : plans(store, request)) {
				if (is(plan, "patientId", patientId)) {
					own = plan;
				} else if (unfinished(plan) && hourMinute(plan.get("time").getAsString()).equals(slot)) {
					return fail("这个时段已经被占用");
				}
			}
			for (JsonElement plan : store.list("rps_plans")) {
				planCount += is(plan.getAsJsonObject(), "patientId", patientId) ? 1 : 0;
			}
			if (own == null) {
				own = new JsonObject();
				own.addProperty("id", store.nextId("rps_plans"));
				own.addProperty("userId", request.get("user_id"));
				own.addProperty("chkType", request.get("chk_type"));
				own.addProperty("groupNum", request.get("group_num"));
				own.addProperty("patientId", patientId);
				own.addProperty("doneCount", "0");
				own.addProperty("planName", String.valueOf(planCount + 1));
				own.addProperty("status", "2");
				store.list("rps_plans").add(own);
			}
			own.addProperty("time", request.get("time"));
			own.addProperty("totalCount", request.get("total_count"));
			own.addProperty("buyCount", request.get("buy_count"));
			own.addProperty("courseCount", request.get("course_count"));
			own.addProperty("intervalDays", request.get("interval_days"));
			return BackendServer.reply("1", own.get("id"));
		});
	}

	private static JsonObject fail(String message) {
		JsonObject reply = BackendServer.code("0");
		reply.addProperty("message", message);
		return reply;
	}

	private static boolean is(JsonObject object, String field, String value) {
		return object.has(field) && object.get(field).getAsString().equals(value);
	}

	private static JsonObject group(Store store, String userId, String type, String name) {
		for (JsonElement item : store.list("rps_groups")) {
			JsonObject group = item.getAsJsonObject();
			if (is(group, "userId", userId) && is(group, "type", type) && is(group, "name", name)) {
				return group;
			}
		}
		return null;
	}

	/** The plans of the request's group (user_id, chk_type, group_num) */
	private static List<JsonObject> plans(Store store, BackendServer.Request request) {
		List<JsonObject> plans = new ArrayList<JsonObject>();
		for (JsonElement item : store.list("rps_plans")) {
			JsonObject plan = item.getAsJsonObject();
			if (is(plan, "userId", request.get("user_id")) && is(plan, "chkType", request.get("chk_type"))
					&& is(plan, "groupNum", request.get("group_num"))) {
				plans.add(plan);
			}
		}
		return plans;
	}

	/** The plans starting before the given second, each with its patient's details */
	private static JsonObject withPatients(Store store, List<JsonObject> plans, long before) {
		JsonArray reply = new JsonArray();
		for (JsonObject plan : plans) {
			if (plan.get("time").getAsLong() < before) {
				JsonObject item = plan.deepCopy();
				JsonObject patient = store.find("rps_patients", "id", plan.get("patientId").getAsString());
				for (String field : PATIENT_FIELDS) {
					item.add(field, patient.get(field));
				}
				reply.add(item);
			}
		}
		return BackendServer.reply("1", reply);
	}

	private static int count(JsonObject plan, String field) {
		return Integer.parseInt(plan.get(field).getAsString());
	}

	private static boolean unfinished(JsonObject plan) {
		return count(plan, "doneCount") < count(plan, "totalCount");
	}

	private static String hourMinute(String seconds) {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
	}

	/** Seconds of the birthday in an 18-digit ID card number */
	private static long birthday(String idCard) {
		try {
			return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(idCard.substring(6, 14)).getTime() / 1000;
		} catch (java.text.ParseException e) {
			return 0;
		}
	}
}
