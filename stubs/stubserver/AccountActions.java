// Stand-in for the app's server: account actions (login, password, phone binding, students, schools,
// addresses, messages).
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

class AccountActions {
    private static final String[] STUDENT = {"studentname", "StudentName", "sex", "Sex", "birthday", "Birthday",
            "height", "Height", "weight", "Weight", "chest", "Chest", "waist", "Waist", "classname", "ClassName"};
    private static final String[] ADDRESS = {"name", "Name", "phone", "Phone", "province", "Province", "city", "City",
            "county", "County", "detail", "Detail", "postcode", "Postcode"};
    private final StubServer s;
    private final State st;

    AccountActions(StubServer s) {
        this.s = s;
        st = s.state;
        s.open("login", this::login);
        s.open("phonecode", this::phonecode);
        s.open("schoolcode", this::schoolcode);
        s.user("updatepwd", this::updatepwd);
        s.user("phonebind", this::phonebind);
        s.user("getstudent", (p, u) -> ok("获取成功", list(State.mine(st.students, u), this::student)));
        s.user("regstudent", this::regstudent);
        s.user("updatestudent", this::updatestudent);
        s.user("updatestudentdefault", (p, u) -> setDefault(st.students, p.getIntValue("id"), u, "学生"));
        s.user("deletestudent", this::deletestudent);
        s.user("getaddress", (p, u) -> ok("获取成功", list(State.mine(st.addresses, u), AccountActions::plain)));
        s.user("setaddress", this::setaddress);
        s.user("updateaddress", this::updateaddress);
        s.user("deleteaddress", this::deleteaddress);
        s.user("updateaddressdefault", (p, u) -> setDefault(st.addresses, p.getIntValue("id"), u, "地址"));
        s.user("getusermessage", this::getusermessage);
        s.user("getmessagebyid", (p, u) -> {
            JSONObject m = State.own(st.messages, p.getIntValue("messageid"), u);
            return m == null ? err(10001, "消息不存在") : ok("获取成功", plain(m));
        });
        s.user("setmessage", this::setmessage);
        s.user("deletemessage", this::deletemessage);
    }

    private JSONObject login(JSONObject p, int u) {
        for (JSONObject user : State.rows(st.users)) {
            if (user.getString("Phone").equals(p.getString("username")) && user.getString("Password").equals(p.getString("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                st.tokens.put(token, user.getIntValue("ID"));
                JSONObject d = new JSONObject();
                d.put("ID", user.getIntValue("ID"));
                d.put("Token", token);
                return ok("登录成功", d);
            }
        }
        return err(10001, "用户名或密码错误");
    }

    private JSONObject updatepwd(JSONObject p, int u) {
        JSONObject user = State.find(st.users, u);
        if (!user.getString("Password").equals(p.getString("oldpassword"))) return err(10001, "原密码错误");
        user.put("Password", p.getString("newpassword"));
        st.tokens.values().removeIf(id -> id == u);
        return ok("密码修改成功，", null);
    }

    private JSONObject phonecode(JSONObject p, int u) {
        String phone = p.getString("phone");
        if (phone == null || !phone.matches("1\\d{10}")) return err(10201, "手机号格式不正确");
        Long sent = st.codeTimes.get(phone);
        if (sent != null && System.currentTimeMillis() - sent < 60_000) return err(10204, "操作过于频繁，请稍后再试");
        s.sms(phone, String.format("%06d", new Random().nextInt(1_000_000)));
        return ok("验证码已发送", null);
    }

    private JSONObject phonebind(JSONObject p, int u) {
        String phone = p.getString("phone"), code = st.codes.get(phone);
        if (code == null || !code.equals(p.getString("code"))) return err(10205, "验证码错误");
        if (System.currentTimeMillis() - st.codeTimes.get(phone) > 5 * 60_000) return err(10206, "验证码已过期");
        JSONObject me = State.find(st.users, u);
        if (phone.equals(me.getString("Phone"))) return err(10002, "该手机号已绑定当前用户");
        for (JSONObject other : State.rows(st.users)) {
            if (phone.equals(other.getString("Phone"))) return err(10202, "手机号已被注册");
        }
        me.put("Phone", phone);
        st.codes.remove(phone);
        return ok("绑定修改成功", null);
    }

    private JSONObject schoolcode(JSONObject p, int u) {
        for (JSONObject sc : State.rows(st.schools)) {
            if (sc.getString("SchoolCode").equals(p.getString("schoolcode"))) return ok("查询成功", plain(sc));
        }
        return err(10001, "学校代码不存在");
    }

    private JSONObject student(JSONObject x) {
        JSONObject o = plain(x), sc = State.find(st.schools, x.getIntValue("SchoolID"));
        o.put("SchoolName", sc.getString("SchoolName"));
        o.put("SchoolCode", sc.getString("SchoolCode"));
        o.put("SchoolLevel", sc.getString("SchoolLevel"));
        return o;
    }

    private JSONObject regstudent(JSONObject p, int u) {
        JSONObject sc = State.find(st.schools, p.getIntValue("schoolid"));
        if (sc == null) return err(10001, "学校不存在");
        int grade = p.getIntValue("gradeid"), cls = p.getIntValue("classid");
        if (cls > 0 && !hasClass(sc.getString("SchoolLevel"), grade, cls)) return err(10001, "班级不存在");
        JSONObject x = new JSONObject();
        for (int i = 1; i < STUDENT.length; i += 2) x.put(STUDENT[i], "");
        State.copy(p, x, STUDENT);
        x.put("ID", st.nextId(st.students));
        x.put("UserID", u);
        x.put("SchoolID", sc.getIntValue("ID"));
        x.put("GradeID", cls > 0 ? grade : 0);
        x.put("ClassID", cls);
        x.put("DefaultNum", State.mine(st.students, u).isEmpty());
        st.students.add(x);
        return ok("添加成功", student(x));
    }

    private boolean hasClass(String level, int grade, int cls) {
        for (JSONObject g : State.rows(st.levels.getJSONArray(level))) {
            if (g.getIntValue("ID") != grade) continue;
            for (Object c : g.getJSONArray("Classes")) {
                if (((JSONArray) c).getIntValue(0) == cls) return true;
            }
        }
        return false;
    }

    private JSONObject updatestudent(JSONObject p, int u) {
        JSONObject x = State.own(st.students, p.getIntValue("id"), u);
        if (x == null) return err(10001, "学生不存在");
        State.copy(p, x, STUDENT);
        return ok("修改成功", student(x));
    }

    private JSONObject deletestudent(JSONObject p, int u) {
        JSONObject x = State.own(st.students, p.getIntValue("studentid"), u);
        if (x == null) return err(10001, "学生不存在");
        st.students.remove(x);
        st.carts.removeIf(c -> ((JSONObject) c).getIntValue("StudentID") == x.getIntValue("ID"));
        JSONObject d = keepDefault(st.students, u);
        JSONObject r = new JSONObject();
        r.put("ID", d == null ? 0 : d.getIntValue("ID"));
        r.put("SchoolID", d == null ? 0 : d.getIntValue("SchoolID"));
        return ok("删除成功", r);
    }

    private JSONObject setaddress(JSONObject p, int u) {
        JSONObject a = new JSONObject();
        for (int i = 1; i < ADDRESS.length; i += 2) a.put(ADDRESS[i], "");
        State.copy(p, a, ADDRESS);
        a.put("ID", st.nextId(st.addresses));
        a.put("UserID", u);
        a.put("DefaultNum", State.mine(st.addresses, u).isEmpty());
        st.addresses.add(a);
        return ok("添加成功", a.getIntValue("ID"));
    }

    private JSONObject updateaddress(JSONObject p, int u) {
        JSONObject a = State.own(st.addresses, p.getIntValue("id"), u);
        if (a == null) return err(10001, "地址不存在");
        State.copy(p, a, ADDRESS);
        return ok("修改成功", plain(a));
    }

    private JSONObject deleteaddress(JSONObject p, int u) {
        JSONObject a = State.own(st.addresses, p.getIntValue("id"), u);
        if (a == null) return err(10001, "地址不存在");
        st.addresses.remove(a);
        keepDefault(st.addresses, u);
        return ok("删除成功", null);
    }

    /** Makes the row with that ID the user's only default. */
    private JSONObject setDefault(JSONArray a, int id, int u, String what) {
        if (State.own(a, id, u) == null) return err(10001, what + "不存在");
        for (JSONObject o : State.mine(a, u)) o.put("DefaultNum", o.getIntValue("ID") == id);
        return ok("设置成功", null);
    }

    /** After a removal: if the user has rows but no default, the first becomes default. Returns the default. */
    private static JSONObject keepDefault(JSONArray a, int u) {
        List<JSONObject> l = State.mine(a, u);
        for (JSONObject o : l) {
            if (o.getBooleanValue("DefaultNum")) return o;
        }
        if (l.isEmpty()) return null;
        l.get(0).put("DefaultNum", true);
        return l.get(0);
    }

    private JSONObject getusermessage(JSONObject p, int u) {
        List<JSONObject> l = State.mine(st.messages, u);
        l.sort(Comparator.comparing((JSONObject m) -> m.getString("CreateDate")).thenComparing(m -> m.getIntValue("ID")).reversed());
        return StubServer.page(l, p, AccountActions::plain);
    }

    private JSONObject setmessage(JSONObject p, int u) {
        JSONObject m = State.own(st.messages, p.getIntValue("messageid"), u);
        if (m == null) return err(10001, "消息不存在");
        m.put("IsRead", true);
        return ok("已读", null);
    }

    private JSONObject deletemessage(JSONObject p, int u) {
        JSONObject m = State.own(st.messages, p.getIntValue("messageid"), u);
        if (m == null) return err(10001, "消息不存在");
        st.messages.remove(m);
        return ok("删除成功", null);
    }

    /** A copy of the row without its owner. */
    private static JSONObject plain(JSONObject row) {
        JSONObject o = (JSONObject) row.clone();
        o.remove("UserID");
        return o;
    }

    private static JSONArray list(List<JSONObject> rows, Function<JSONObject, JSONObject> out) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.add(out.apply(r));
        return a;
    }
}
