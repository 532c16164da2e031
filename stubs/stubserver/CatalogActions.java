// Stand-in for the app's server: catalogue actions (categories, banners, goods lists and search, sizes, combos).
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CatalogActions {
    private final StubServer s;
    private final State st;

    CatalogActions(StubServer s) {
        this.s = s;
        st = s.state;
        s.open("getgoodstypeone", this::typeOne);
        s.open("getgoodstypetwo", (p, u) -> {
            JSONObject t = State.find(st.types, p.getIntValue("typeid"));
            return t == null ? err(10001, "分类不存在") : ok("获取成功", two(t));
        });
        s.open("getrollpic", this::rollpic);
        s.open("getallgoodsbytypenew", this::byType);
        s.open("getgoodsbygoodsname", this::byName);
        s.open("getgoodssize", this::sizes);
        s.open("getcombogoods", this::combo);
    }

    /** First-level categories; those marked Inline carry their second level as twotype. */
    private JSONObject typeOne(JSONObject p, int u) {
        JSONArray a = new JSONArray();
        for (JSONObject t : State.rows(st.types)) {
            JSONObject o = new JSONObject();
            o.put("ID", t.getIntValue("ID"));
            o.put("Type", t.getString("Type"));
            o.put("ShowImg", s.img("t" + t.getIntValue("ID")));
            o.put("AppSelectImg", s.img("t" + t.getIntValue("ID") + "_a"));
            if (t.getBooleanValue("Inline")) o.put("twotype", two(t));
            a.add(o);
        }
        return ok("获取成功", a);
    }

    private JSONArray two(JSONObject t) {
        JSONArray a = new JSONArray();
        for (JSONObject c : State.rows(t.containsKey("twotype") ? t.getJSONArray("twotype") : new JSONArray())) {
            JSONObject o = new JSONObject();
            o.put("ID", c.getIntValue("ID"));
            o.put("Type", c.getString("Type"));
            o.put("ImageUrl", s.img("t" + c.getIntValue("ID")));
            a.add(o);
        }
        return a;
    }

    private JSONObject rollpic(JSONObject p, int u) {
        JSONArray a = new JSONArray();
        for (JSONObject b : State.rows(st.banners)) {
            JSONObject o = new JSONObject();
            o.put("Name", b.getString("Name"));
            o.put("Picture", s.img("b" + b.getIntValue("ID")));
            a.add(o);
        }
        return ok("获取成功", a);
    }

    /** IsAllGoods: mall goods of a category (0 all, first level = its branch); else the uniforms of schoolid. */
    private JSONObject byType(JSONObject p, int u) {
        boolean all = p.getBooleanValue("IsAllGoods");
        int sex = p.containsKey("Sex") ? p.getIntValue("Sex") : -1, typeid = p.getIntValue("typeid"), school = p.getIntValue("schoolid");
        Set<Integer> types = new HashSet<>();
        types.add(typeid);
        JSONObject first = State.find(st.types, typeid);
        if (first != null) {
            for (Object c : two(first)) types.add(((JSONObject) c).getIntValue("ID"));
        }
        List<JSONObject> hit = new ArrayList<>();
        for (JSONObject g : State.rows(st.goods)) {
            int gs = g.getIntValue("SchoolID"), gx = g.getIntValue("Sex");
            boolean in = all ? gs == 0 && (typeid == 0 || types.contains(g.getIntValue("TypeID"))) : school != 0 && gs == school;
            if (in && (sex <= 0 || gx == 0 || gx == sex)) hit.add(g);
        }
        return StubServer.page(hit, p, this::goods);
    }

    /** Mall goods and the uniforms of schoolid whose name holds goodsname. */
    private JSONObject byName(JSONObject p, int u) {
        String name = p.getString("goodsname") == null ? "" : p.getString("goodsname");
        int school = p.getIntValue("schoolid");
        List<JSONObject> hit = new ArrayList<>();
        for (JSONObject g : State.rows(st.goods)) {
            int gs = g.getIntValue("SchoolID");
            if ((gs == 0 || gs == school) && g.getString("GoodsName").contains(name)) hit.add(g);
        }
        return StubServer.page(hit, p, this::goods);
    }

    private JSONObject goods(JSONObject g) {
        int id = g.getIntValue("ID");
        JSONObject o = new JSONObject();
        o.put("ID", id);
        o.put("GoodsName", g.getString("GoodsName"));
        o.put("Price", State.money(new BigDecimal(g.getString("Price"))));
        o.put("ImgUrl", s.img("g" + id));
        o.put("SmallImgUrl", s.img("g" + id + "_s"));
        o.put("SizeImgUrl", s.img("g" + id + "_z"));
        o.put("Note", g.containsKey("Note") ? g.getString("Note") : "");
        o.put("SchoolID", g.getIntValue("SchoolID"));
        o.put("SaleType", g.getIntValue("SaleType"));
        o.put("IsGroupBuy", g.getBooleanValue("IsGroupBuy"));
        o.put("IsCombo", g.getIntValue("ComboID") > 0);
        o.put("ComboID", g.getIntValue("ComboID"));
        return o;
    }

    private JSONObject sizes(JSONObject p, int u) {
        JSONObject g = State.find(st.goods, p.getIntValue("goodsid"));
        if (g == null) return err(10001, "商品不存在");
        JSONArray a = new JSONArray();
        for (Object z : g.getJSONArray("Sizes")) {
            JSONObject o = new JSONObject();
            o.put("ID", ((JSONArray) z).getIntValue(0));
            o.put("Size", ((JSONArray) z).getString(1));
            o.put("Stock", ((JSONArray) z).getIntValue(2));
            a.add(o);
        }
        return ok("获取成功", a);
    }

    /** The member goods of a combo, with their list price and their price inside the combo. */
    private JSONObject combo(JSONObject p, int u) {
        JSONObject c = State.find(st.combos, p.getIntValue("comboid"));
        if (c == null) return err(10001, "套装不存在");
        JSONArray a = new JSONArray();
        for (Object m : c.getJSONArray("Members")) {
            JSONObject g = State.find(st.goods, ((JSONArray) m).getIntValue(0)), o = new JSONObject();
            int id = g.getIntValue("ID");
            o.put("GoodsID", id);
            o.put("GoodsName", g.getString("GoodsName"));
            o.put("Price", State.money(new BigDecimal(g.getString("Price"))));
            o.put("DiscountPrice", State.money(new BigDecimal(((JSONArray) m).getString(1))));
            o.put("SmallImgUrl", s.img("g" + id + "_s"));
            o.put("ImgUrl", s.img("g" + id));
            a.add(o);
        }
        return ok("获取成功", a);
    }
}
