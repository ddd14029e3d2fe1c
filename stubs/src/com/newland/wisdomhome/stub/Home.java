package com.newland.wisdomhome.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the smart-home server (not the real server): one user's home, as that server
 * would keep it. Each registered user gets a fresh copy of the seed (stubs/seed.json): rooms and
 * their device slots, devices, device strategies, safety strategies, scenes and alarm history.
 * Readings and usage figures are worked out from the seed's base values at request time.
 */
final class Home {

    /** The parsed seed; field names are the keys of stubs/seed.json. */
    static final class Seed {
        String projectId;
        List<Room> rooms;
        List<Map<String, Object>> groups;
        Map<String, List<List<String>>> types;
        Map<String, String> slotNames;
        List<Gateway> gateways;
        List<Device> devices;
        Map<String, Map<String, String>> env;
        Map<String, Double> usagePerDay;
        Map<String, List<Map<String, String>>> forecast;
        List<SafeType> safety;
        Map<String, List<SceneRow>> scenes;
        List<SeedAlarm> alarms;

        String typeName(String typeCode) {
            for (List<List<String>> list : types.values())
                for (List<String> t : list) if (t.get(0).equals(typeCode)) return t.get(1);
            return null;
        }

        Room room(String code) {
            for (Room r : rooms) if (r.noteCode.equals(code)) return r;
            throw new StandIn.Refusal(400, "未知的位置：" + code);
        }

        Gateway gateway(String id) {
            for (Gateway g : gateways) if (String.valueOf(g.DeviceID).equals(id)) return g;
            return null;
        }
    }

    static final class Room { int noteId; String noteCode, noteDesc, posName; List<String> slots; }
    static final class Gateway { int DeviceID; String Name, Tag; List<List<String>> Sensors; }
    static final class Device { int id; String pos, typeCode, deviceName, deviceStatus, gatewayId, deviceTag; }
    static final class SafeType { String typeCode, typeName; List<SafeRow> list; }
    static final class SafeRow { String id, posName, startTime, endTime, status, dealWay, deviceTypeCode; }
    static final class SceneRow { String id, posName, typeName, status, posCode, typeCode; }
    static final class Alarm { String errorInfo; long errorTime; String eventType, posName; }
    static final class SeedAlarm { int minutesAgo; String errorInfo, eventType, posName; }

    /** A fixed wave that the generated readings and usage figures follow, in percent. */
    private static final int[] WAVE = {0, 3, 5, 2, -1, -4, -2, 1, 4, 6, 2, -3};
    private static final String[] ENV_TYPES = {"TEMP", "HUMI", "NOISE", "AIR_QUALITY", "LIGHT_SENSOR"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Seed seed;
    final List<Device> devices;
    final List<SafeType> safety;
    final Map<String, List<SceneRow>> scenes;
    final Map<String, String> sceneStatus = new LinkedHashMap<>();
    final List<Alarm> alarms = new ArrayList<>();
    final Map<String, JsonObject> strategies = new LinkedHashMap<>();
    int nextDeviceId = 1, nextStrategyId = 1;

    /** Builds a fresh home from the seed's text (parsed anew, so homes share nothing mutable). */
    Home(Gson gson, String seedText) {
        seed = gson.fromJson(seedText, Seed.class);
        devices = seed.devices;
        for (Device d : devices) d.id = nextDeviceId++;
        safety = seed.safety;
        int id = 1;
        for (SafeType t : safety)
            for (SafeRow r : t.list) { r.id = String.valueOf(id++); r.deviceTypeCode = t.typeCode; }
        scenes = seed.scenes;
        id = 1;
        for (Map.Entry<String, List<SceneRow>> e : scenes.entrySet()) {
            sceneStatus.put(e.getKey(), "0");
            for (SceneRow r : e.getValue()) {
                r.id = String.valueOf(id++);
                r.posName = seed.room(r.posCode).noteDesc;
                r.typeName = seed.slotNames.get(r.typeCode);
            }
        }
        long now = System.currentTimeMillis();
        for (SeedAlarm s : seed.alarms) {
            Alarm a = new Alarm();
            a.errorInfo = s.errorInfo;
            a.errorTime = now - s.minutesAgo * 60_000L;
            a.eventType = s.eventType;
            a.posName = s.posName;
            alarms.add(a);
        }
    }

    // ---- devices ----

    List<Map<String, Object>> deviceCount() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Room r : seed.rooms) {
            int num = 0;
            for (Device d : devices) if (d.pos.equals(r.noteCode)) num++;
            out.add(map("noteId", r.noteId, "groupCode", "POSITION", "noteCode", r.noteCode, "noteDesc", r.noteDesc, "num", num));
        }
        return out;
    }

    List<Map<String, Object>> groups(String groupCode) {
        List<Map<String, Object>> out = new ArrayList<>();
        if ("DEVICE".equals(groupCode)) {
            for (Map<String, Object> g : seed.groups) {
                Map<String, Object> m = new LinkedHashMap<>(g);
                m.put("noteId", ((Number) g.get("noteId")).intValue());
                m.put("groupCode", "DEVICE");
                out.add(m);
            }
        } else throw new StandIn.Refusal(400, "未知的分组：" + groupCode);
        return out;
    }

    List<Map<String, Object>> deviceTypes(String groupCode) {
        List<List<String>> list = seed.types.get(groupCode);
        if (list == null) throw new StandIn.Refusal(400, "未知的设备分组：" + groupCode);
        List<Map<String, Object>> out = new ArrayList<>();
        for (List<String> t : list) out.add(map("groupCode", groupCode, "typeCode", t.get(0), "typeName", t.get(1)));
        return out;
    }

    Device save(String gatewayId, String typeCode, String pos, String tag, String name) {
        seed.room(pos);
        String typeName = seed.typeName(typeCode);
        if (typeName == null) throw new StandIn.Refusal(400, "未知的设备类型：" + typeCode);
        Gateway g = seed.gateway(gatewayId);
        if (g == null) throw new StandIn.Refusal(400, "网关不存在：" + gatewayId);
        boolean known = false;
        for (List<String> s : g.Sensors) known |= s.get(0).equals(tag);
        if (!known) throw new StandIn.Refusal(400, "网关" + gatewayId + "下没有设备标识：" + tag);
        for (Device d : devices)
            if (d.gatewayId.equals(gatewayId) && d.deviceTag.equals(tag)) throw new StandIn.Refusal(400, "该设备标识已绑定：" + tag);
        Device d = new Device();
        d.id = nextDeviceId++;
        d.pos = pos;
        d.typeCode = typeCode;
        d.deviceName = name == null || name.isEmpty() ? typeName : name;
        d.deviceStatus = "0";
        d.gatewayId = gatewayId;
        d.deviceTag = tag;
        devices.add(d);
        return d;
    }

    List<Device> deviceList(String pos) {
        seed.room(pos);
        List<Device> out = new ArrayList<>();
        for (Device d : devices) if (d.pos.equals(pos)) out.add(d);
        return out;
    }

    /** The devices named by a list such as "3,7," or "3"; all must exist. */
    List<Device> byIds(String ids) {
        List<Device> out = new ArrayList<>();
        for (String s : ids.split(",")) {
            if (s.trim().isEmpty()) continue;
            out.add(device(s.trim()));
        }
        if (out.isEmpty()) throw new StandIn.Refusal(400, "未指定设备");
        return out;
    }

    Device device(String id) {
        for (Device d : devices) if (String.valueOf(d.id).equals(id)) return d;
        throw new StandIn.Refusal(400, "设备不存在：" + id);
    }

    void unbind(String ids) { devices.removeAll(byIds(ids)); }

    void changePos(String id, String pos) { seed.room(pos); device(id).pos = pos; }

    void changeStatus(String ids, String status) { for (Device d : byIds(ids)) d.deviceStatus = status; }

    // ---- device strategies and the room's device slots ----

    List<Map<String, Object>> strategyOverview(String pos) {
        Set<String> types = new LinkedHashSet<>(seed.room(pos).slots);
        for (String t : seed.slotNames.keySet())
            for (Device d : devices) if (d.pos.equals(pos) && d.typeCode.equals(t)) types.add(t);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String t : types) {
            List<String> names = new ArrayList<>();
            int on = 0;
            for (Device d : devices)
                if (d.pos.equals(pos) && d.typeCode.equals(t)) { names.add(d.deviceName); if ("1".equals(d.deviceStatus)) on++; }
            if (names.isEmpty()) { out.add(map("typeCode", t, "deviceName", null, "deviceStatus", "0", "info", "尚未添加")); continue; }
            String info = t.equals("LIGHT") ? "共" + names.size() + "盏灯，" + on + "盏已开启" : (on > 0 ? "已开启" : "已关闭");
            if (strategies.containsKey(pos + "/" + t)) info += "，已配置策略";
            out.add(map("typeCode", t, "deviceName", String.join("、", names), "deviceStatus", on > 0 ? "1" : "0", "info", info));
        }
        return out;
    }

    List<Map<String, Object>> lightList(String pos) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Device d : deviceList(pos))
            if (d.typeCode.equals("LIGHT")) out.add(map("id", d.id, "deviceName", d.deviceName, "deviceStatus", d.deviceStatus));
        return out;
    }

    void switchType(String pos, String typeCode, String status) {
        boolean any = false;
        for (Device d : deviceList(pos)) if (d.typeCode.equals(typeCode)) { d.deviceStatus = status; any = true; }
        if (!any) throw new StandIn.Refusal(400, seed.room(pos).noteDesc + "没有" + seed.slotNames.getOrDefault(typeCode, typeCode) + "设备");
    }

    JsonObject saveStrategy(JsonObject s) {
        String pos = str(s, "posCode"), type = str(s, "deviceTypeCode"), id = str(s, "id"), cond = str(s, "execCondition");
        if (pos == null || type == null) throw new StandIn.Refusal(400, "缺少 posCode 或 deviceTypeCode");
        seed.room(pos);
        if (!seed.slotNames.containsKey(type)) throw new StandIn.Refusal(400, "不支持该类型的策略：" + type);
        if (!"0".equals(cond) && !"1".equals(cond)) throw new StandIn.Refusal(400, "execCondition 应为 0 或 1");
        if (!s.has("strategyScript") || !s.get("strategyScript").isJsonObject()) throw new StandIn.Refusal(400, "缺少 strategyScript");
        if (s.has("execScript") && !s.get("execScript").isJsonNull() && !s.get("execScript").isJsonObject())
            throw new StandIn.Refusal(400, "execScript 应为对象");
        String key = pos + "/" + type;
        if (id != null && !id.isEmpty()) {
            String oldKey = null;
            for (Map.Entry<String, JsonObject> e : strategies.entrySet()) if (id.equals(str(e.getValue(), "id"))) oldKey = e.getKey();
            if (oldKey == null) throw new StandIn.Refusal(400, "策略不存在：" + id);
            strategies.remove(oldKey);
        } else {
            JsonObject old = strategies.get(key);
            id = old != null ? str(old, "id") : String.valueOf(nextStrategyId++);
        }
        JsonObject copy = s.deepCopy();
        copy.addProperty("id", id);
        strategies.put(key, copy);
        return copy;
    }

    JsonObject getStrategy(String pos, String type) {
        seed.room(pos);
        return strategies.get(pos + "/" + type);
    }

    // ---- safety strategies ----

    void updateSafety(JsonObject vo) {
        String id = str(vo, "id"), type = str(vo, "deviceTypeCode"), posName = str(vo, "posName");
        SafeRow row = null;
        for (SafeType t : safety)
            for (SafeRow r : t.list)
                if (id != null ? r.id.equals(id) : r.deviceTypeCode.equals(type) && r.posName.equals(posName)) row = r;
        if (row == null) throw new StandIn.Refusal(400, "安防策略不存在");
        String status = str(vo, "status"), start = str(vo, "startTime"), end = str(vo, "endTime"), way = str(vo, "dealWay");
        if (status != null && !status.equals("0") && !status.equals("1")) throw new StandIn.Refusal(400, "status 应为 0 或 1");
        for (String t : new String[]{start, end})
            if (t != null && !t.matches("([01]\\d|2[0-3]):[0-5]\\d")) throw new StandIn.Refusal(400, "时间格式应为 HH:mm：" + t);
        if (status != null) row.status = status;
        if (start != null) row.startTime = start;
        if (end != null) row.endTime = end;
        if (way != null) row.dealWay = way;
    }

    // ---- scenes ----

    List<Map<String, Object>> sceneStates() {
        List<Map<String, Object>> out = new ArrayList<>();
        sceneStatus.forEach((k, v) -> out.add(map("sceneCode", k, "status", v)));
        return out;
    }

    List<SceneRow> sceneRows(String code) {
        List<SceneRow> rows = scenes.get(code);
        if (rows == null) throw new StandIn.Refusal(400, "未知的场景：" + code);
        return rows;
    }

    /** Toggles a scene; switching it on sets the devices of its taking-part rows (home: on, away: off). */
    String toggleScene(String code) {
        List<SceneRow> rows = sceneRows(code);
        String now = "1".equals(sceneStatus.get(code)) ? "0" : "1";
        sceneStatus.put(code, now);
        if (now.equals("1"))
            for (SceneRow r : rows)
                if ("1".equals(r.status))
                    for (Device d : devices)
                        if (d.pos.equals(r.posCode) && d.typeCode.equals(r.typeCode)) d.deviceStatus = code.equals("OUTDOOR") ? "0" : "1";
        return now;
    }

    void changeSceneRow(String id, String status) {
        for (List<SceneRow> rows : scenes.values())
            for (SceneRow r : rows) if (r.id.equals(id)) { r.status = status; return; }
        throw new StandIn.Refusal(400, "场景策略不存在：" + id);
    }

    // ---- alarm history ----

    Map<String, Object> selectAlarms(JsonObject q) {
        String begin = str(q, "beginTime"), end = str(q, "endTime"), pos = str(q, "posName"), type = str(q, "eventType");
        String mode = str(q, "sortMode"), dir = str(q, "sortModeValue");
        int pageNo = q.has("pageNo") ? q.get("pageNo").getAsInt() : 1, pageSize = q.has("pageSize") ? q.get("pageSize").getAsInt() : 10;
        if (pageNo < 1) pageNo = 1;
        if (pageSize < 1) pageSize = 10;
        ZoneId zone = ZoneId.systemDefault();
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        try {
            if (begin != null && !begin.isEmpty()) from = LocalDate.parse(begin, DAY).atStartOfDay(zone).toInstant().toEpochMilli();
            if (end != null && !end.isEmpty()) to = LocalDate.parse(end, DAY).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
        } catch (DateTimeParseException e) {
            throw new StandIn.Refusal(400, "日期格式应为 yyyy-MM-dd");
        }
        List<Alarm> hits = new ArrayList<>();
        for (Alarm a : alarms)
            if (a.errorTime >= from && a.errorTime <= to && (pos == null || pos.isEmpty() || pos.equals(a.posName))
                    && (type == null || type.isEmpty() || type.equals(a.eventType))) hits.add(a);
        Comparator<Alarm> byTime = Comparator.comparingLong(a -> a.errorTime);
        Comparator<Alarm> order = switch (mode == null ? "" : mode) {
            case "" -> byTime.reversed();
            case "time" -> byTime;
            case "type" -> Comparator.comparing((Alarm a) -> a.eventType).thenComparing(byTime);
            case "pos" -> Comparator.comparing((Alarm a) -> a.posName).thenComparing(byTime);
            default -> throw new StandIn.Refusal(400, "sortMode 应为 time、type 或 pos：" + mode);
        };
        if (mode != null && !mode.isEmpty() && !"ASC".equalsIgnoreCase(dir)) order = order.reversed();
        hits.sort(order);
        int first = Math.min((pageNo - 1) * pageSize, hits.size()), last = Math.min(first + pageSize, hits.size());
        return map("list", new ArrayList<>(hits.subList(first, last)), "hasNextPage", last < hits.size());
    }

    Alarm addAlarm(String text, String posName, String eventType) {
        for (Room r : seed.rooms) if (r.noteCode.equals(posName)) posName = r.posName;
        Alarm a = new Alarm();
        a.errorInfo = text;
        a.errorTime = System.currentTimeMillis();
        a.posName = posName == null ? "" : posName;
        a.eventType = eventType == null ? "" : eventType;
        alarms.add(a);
        return a;
    }

    // ---- readings and usage (base value of the seed following WAVE, relative to now) ----

    private static double wave(double base, long i, double percentPerStep) {
        return base * (1 + WAVE[(int) Math.floorMod(i, (long) WAVE.length)] * percentPerStep / 100);
    }

    private static String fmt(String base, double v) {
        return base.contains(".") ? String.format(Locale.ROOT, "%.1f", v) : String.valueOf(Math.round(v));
    }

    List<Map<String, Object>> envOverview(String pos) {
        seed.room(pos);
        Map<String, String> base = seed.env.getOrDefault(pos, Map.of());
        int hour = LocalDateTime.now().getHour();
        List<Map<String, Object>> out = new ArrayList<>();
        for (String t : ENV_TYPES)
            if (base.containsKey(t))
                out.add(map("typeCode", t, "deviceName", seed.typeName(t), "deviceVal", fmt(base.get(t), wave(Double.parseDouble(base.get(t)), hour, 1))));
        return out;
    }

    /** day: one reading an hour of today up to now; month: one a day at noon for the last 30 days. */
    List<Map<String, Object>> envSeries(String pos, boolean day) {
        seed.room(pos);
        Map<String, String> base = seed.env.getOrDefault(pos, Map.of());
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (String t : ENV_TYPES) {
            if (!base.containsKey(t)) continue;
            double b = Double.parseDouble(base.get(t));
            List<Map<String, Object>> values = new ArrayList<>();
            if (day) {
                for (int h = 0; h <= now.getHour(); h++)
                    values.add(map("deviceVal", fmt(base.get(t), wave(b, h, 1)), "gatherTime", now.toLocalDate().atTime(h, 0).format(TIME)));
            } else {
                for (int d = 29; d >= 0; d--) {
                    LocalDate date = now.toLocalDate().minusDays(d);
                    values.add(map("deviceVal", fmt(base.get(t), wave(b, date.toEpochDay(), 2)), "gatherTime", date.atTime(12, 0).format(TIME)));
                }
            }
            out.add(map("typeCode", t, "deviceValueList", values));
        }
        return out;
    }

    private double usageOn(String type, LocalDate date) {
        return wave(seed.usagePerDay.get(type), date.toEpochDay(), 5);
    }

    private void checkUsageType(String type) {
        if (!seed.usagePerDay.containsKey(type)) throw new StandIn.Refusal(400, "未知的用量类型：" + type);
    }

    /** Each type's usage over the last 30 days. */
    List<Map<String, Object>> usageOverview() {
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (String type : seed.usagePerDay.keySet()) {
            double sum = 0;
            for (int d = 0; d < 30; d++) sum += usageOn(type, today.minusDays(d));
            out.add(map("typeCode", type, "useVal", String.format(Locale.ROOT, "%.1f", sum)));
        }
        return out;
    }

    List<Map<String, Object>> usageMonth(String type) {
        checkUsageType(type);
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int d = 29; d >= 0; d--) {
            LocalDate date = today.minusDays(d);
            out.add(map("usage_val", String.format(Locale.ROOT, "%.2f", usageOn(type, date)), "create_date", date.format(DAY), "type_code", type));
        }
        return out;
    }

    /** The last 12 months, oldest first; the current month counts up to today. */
    List<Map<String, Object>> usageYear(String type) {
        checkUsageType(type);
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int m = 11; m >= 0; m--) {
            YearMonth ym = YearMonth.from(today).minusMonths(m);
            double sum = 0;
            for (LocalDate d = ym.atDay(1); !d.isAfter(today) && !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1)) sum += usageOn(type, d);
            out.add(map("usage_val", String.format(Locale.ROOT, "%.1f", sum), "create_date", ym.toString(), "type_code", type));
        }
        return out;
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
