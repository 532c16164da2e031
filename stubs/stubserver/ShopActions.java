// Stand-in for the app's server: cart, freight, order and payment actions.
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Cart rows and order lines share one shape: GoodsID, SizeID (plain goods) or Sizes "gid:sid,..." (combo), Amount. */
class ShopActions {
    private static final String[] ORDER = {"ID", "TradeNo", "UserID", "StudentsID", "Type", "AddressName", "AddressPhone",
            "AddressDetail", "Note", "PayType", "PayUserID", "CreateDate", "PayDate", "ShipmentsDate", "ReceivingDate",
            "UpdateDate", "Name", "LogisticsNum"};
    private static final String UNPAID = "待付款";
    private final StubServer s;
    private final State st;

    ShopActions(StubServer s) {
        this.s = s;
        st = s.state;
        s.user("addshopcart", this::addshopcart);
        s.user("updateshopcart", this::updateshopcart);
        s.user("setshopcartsize", this::setshopcartsize);
        s.user("setshopcartcombogoodssize", this::setshopcartcombogoodssize);
        s.user("getshopcart", (p, u) -> cart(u, 0));
        s.user("getschoolshopcart", (p, u) -> cart(u, p.getIntValue("studentid")));
        s.user("deleteshopcart", (p, u) -> {
            JSONObject r = State.own(st.carts, p.getIntValue("id"), u);
            if (r == null) return err(10001, "购物车商品不存在");
            st.carts.remove(r);
            return ok("删除成功", null);
        });
        s.user("getfreight", this::getfreight);
        s.user("addorder", this::addorder);
        s.user("getfreightbybuy", this::getfreightbybuy);
        s.user("addordersbybuy", this::addordersbybuy);
        s.user("payorder", this::payorder);
        s.user("getorderbystate", this::getorderbystate);
        s.user("deleteorder", (p, u) -> {
            JSONObject o = State.own(st.orders, p.getIntValue("orderid"), u);
            if (o == null || !UNPAID.equals(o.getString("Type"))) return err(10001, "该订单不能取消");
            o.put("Type", "已取消");
            o.put("UpdateDate", State.now());
            return ok("订单已取消", null);
        });
    }

    private JSONObject goods(JSONObject row) {
        return State.find(st.goods, row.getIntValue("GoodsID"));
    }

    private static BigDecimal price(JSONObject goods) {
        return new BigDecimal(goods.getString("Price"));
    }

    /** "gid:sid,gid:sid" as a map. */
    private static Map<Integer, Integer> pairs(String sizes) {
        Map<Integer, Integer> m = new HashMap<>();
        for (String pair : (sizes == null ? "" : sizes).split(",")) {
            String[] x = pair.split(":");
            if (x.length == 2) m.put(Integer.parseInt(x[0].trim()), Integer.parseInt(x[1].trim()));
        }
        return m;
    }

    /** True if every pair names a member of the combo and, unless 0 (not chosen), one of its sizes. */
    private boolean validSizes(JSONObject combo, String sizes) {
        JSONArray members = State.find(st.combos, combo.getIntValue("ComboID")).getJSONArray("Members");
        for (Map.Entry<Integer, Integer> e : pairs(sizes).entrySet()) {
            boolean found = false;
            for (Object m : members) found |= ((JSONArray) m).getIntValue(0) == e.getKey();
            if (!found || e.getValue() != 0 && State.size(State.find(st.goods, e.getKey()), e.getValue()) == null) return false;
        }
        return true;
    }

    /** The combo's members with their chosen size (Size "" and SizeID "0" if none). */
    private JSONArray members(JSONObject combo, String sizes) {
        Map<Integer, Integer> chosen = pairs(sizes);
        JSONArray a = new JSONArray();
        for (Object m : State.find(st.combos, combo.getIntValue("ComboID")).getJSONArray("Members")) {
            JSONObject g = State.find(st.goods, ((JSONArray) m).getIntValue(0)), o = new JSONObject();
            int id = g.getIntValue("ID");
            JSONArray z = State.size(g, chosen.getOrDefault(id, 0));
            o.put("GoodsID", id);
            o.put("GoodsName", g.getString("GoodsName"));
            o.put("Price", State.money(price(g)));
            o.put("DiscountPrice", State.money(new BigDecimal(((JSONArray) m).getString(1))));
            o.put("SmallImgUrl", s.img("g" + id + "_s"));
            o.put("Size", z == null ? "" : z.getString(1));
            o.put("SizeID", z == null ? "0" : z.getString(0));
            a.add(o);
        }
        return a;
    }

    /** Stock of the row's size; for a combo the least stock among its members' chosen sizes. */
    private int stock(JSONObject g, JSONObject row) {
        if (g.getIntValue("ComboID") == 0) {
            JSONArray z = State.size(g, row.getIntValue("SizeID"));
            return z == null ? 0 : z.getIntValue(2);
        }
        int min = Integer.MAX_VALUE;
        for (Object m : members(g, row.getString("Sizes"))) {
            JSONObject x = (JSONObject) m;
            JSONArray z = State.size(State.find(st.goods, x.getIntValue("GoodsID")), x.getIntValue("SizeID"));
            min = Math.min(min, z == null ? 0 : z.getIntValue(2));
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    /** Why the line can't be ordered, or null. */
    private String check(JSONObject line) {
        JSONObject g = goods(line);
        if (g.getBooleanValue("IsGroupBuy")) return "此款只限团购，请联系客服后购买";
        if (g.getIntValue("ComboID") > 0) {
            for (Object m : members(g, line.getString("Sizes"))) {
                if ("0".equals(((JSONObject) m).getString("SizeID"))) return "请选择套装尺码";
            }
        } else if (State.size(g, line.getIntValue("SizeID")) == null) {
            return "请选择尺码";
        }
        return stock(g, line) < line.getIntValue("Amount") ? "库存不足" : null;
    }

    /** The common keys of a cart row or an order line as the app reads them. */
    private JSONObject line(JSONObject row) {
        JSONObject g = goods(row), o = new JSONObject();
        int id = g.getIntValue("ID");
        JSONArray z = State.size(g, row.getIntValue("SizeID"));
        o.put("GoodsID", id);
        o.put("GoodsName", g.getString("GoodsName"));
        o.put("SmallImgUrl", s.img("g" + id + "_s"));
        o.put("Amount", row.getIntValue("Amount"));
        o.put("Size", z == null ? "" : z.getString(1));
        o.put("ComboID", g.getIntValue("ComboID"));
        if (g.getIntValue("ComboID") > 0) o.put("ComboGoods", members(g, row.getString("Sizes")));
        return o;
    }

    /** The general cart (student 0) or the school cart of a student. */
    private JSONObject cart(int u, int student) {
        JSONArray a = new JSONArray();
        for (JSONObject r : State.mine(st.carts, u)) {
            if (r.getIntValue("StudentID") != student) continue;
            JSONObject o = line(r);
            o.put("ID", r.getIntValue("ID"));
            o.put("Price", State.money(price(goods(r))));
            o.put("Stock", stock(goods(r), r));
            a.add(o);
        }
        return ok("获取成功", a);
    }

    /** A school uniform goes to the student's school cart, other goods to the user's general cart. */
    private JSONObject addshopcart(JSONObject p, int u) {
        JSONObject g = State.find(st.goods, p.getIntValue("goodsid"));
        if (g == null) return err(10001, "商品不存在");
        if (g.getBooleanValue("IsGroupBuy")) return err(10001, "此款只限团购，请联系客服后购买");
        int student = 0;
        if (g.getIntValue("SchoolID") > 0) {
            JSONObject x = State.own(st.students, p.getIntValue("studentid"), u);
            if (x == null || x.getIntValue("SchoolID") != g.getIntValue("SchoolID")) return err(10001, "请先添加本校学生");
            student = x.getIntValue("ID");
        }
        JSONObject row = new JSONObject();
        row.put("GoodsID", g.getIntValue("ID"));
        if (g.getIntValue("ComboID") > 0) {
            if (!validSizes(g, p.getString("sizeid"))) return err(10001, "尺码不存在");
            row.put("Sizes", p.getString("sizeid") == null ? "" : p.getString("sizeid"));
        } else {
            if (State.size(g, p.getIntValue("sizeid")) == null) return err(10001, "请选择尺码");
            row.put("SizeID", p.getIntValue("sizeid"));
        }
        int amount = Math.max(p.getIntValue("amount"), 1);
        for (JSONObject r : State.mine(st.carts, u)) {
            if (r.getIntValue("StudentID") == student && r.getIntValue("GoodsID") == row.getIntValue("GoodsID")
                    && r.getIntValue("SizeID") == row.getIntValue("SizeID") && String.valueOf(r.get("Sizes")).equals(String.valueOf(row.get("Sizes")))) {
                row = r;
                amount += r.getIntValue("Amount");
                break;
            }
        }
        if (g.getIntValue("ComboID") == 0 && amount > stock(g, row)) return err(10001, "库存不足");
        row.put("Amount", amount);
        if (!row.containsKey("ID")) {
            row.put("ID", st.nextId(st.carts));
            row.put("UserID", u);
            row.put("StudentID", student);
            st.carts.add(row);
        }
        return ok("加入购物车成功", row.getIntValue("ID"));
    }

    private JSONObject updateshopcart(JSONObject p, int u) {
        JSONObject r = State.own(st.carts, p.getIntValue("id"), u);
        if (r == null) return err(10001, "购物车商品不存在");
        int amount = p.getIntValue("amount");
        if (amount < 1) return err(10001, "数量不能小于1");
        if (goods(r).getIntValue("ComboID") == 0 && amount > stock(goods(r), r)) return err(10001, "库存不足");
        r.put("Amount", amount);
        return ok("修改成功", null);
    }

    /** errcode 10: the row is gone, the app drops it. */
    private JSONObject setshopcartsize(JSONObject p, int u) {
        JSONObject r = State.own(st.carts, p.getIntValue("shopcartid"), u);
        if (r == null) return err(10, "该商品已失效");
        JSONArray z = State.size(goods(r), p.getIntValue("sizeid"));
        if (z == null) return err(10001, "尺码不存在");
        if (z.getIntValue(2) == 0) return err(10001, "该尺码库存为0");
        r.put("SizeID", z.getIntValue(0));
        r.put("Amount", Math.min(r.getIntValue("Amount"), z.getIntValue(2)));
        return ok("修改成功", null);
    }

    private JSONObject setshopcartcombogoodssize(JSONObject p, int u) {
        JSONObject r = State.own(st.carts, p.getIntValue("shopcartid"), u);
        if (r == null) return err(10, "该商品已失效");
        if (goods(r).getIntValue("ComboID") == 0 || !validSizes(goods(r), p.getString("size"))) return err(10001, "尺码不存在");
        r.put("Sizes", p.getString("size"));
        return ok("修改成功", null);
    }

    private BigDecimal sum(List<JSONObject> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject l : lines) sum = sum.add(price(goods(l)).multiply(new BigDecimal(l.getIntValue("Amount"))));
        return sum;
    }

    /** Free from the seed's FreeFrom on, else the seed's Fee. */
    private BigDecimal freight(BigDecimal sum) {
        JSONObject f = st.seed.getJSONObject("freight");
        return sum.compareTo(new BigDecimal(f.getString("FreeFrom"))) >= 0 ? BigDecimal.ZERO : new BigDecimal(f.getString("Fee"));
    }

    private JSONObject quote(BigDecimal sum) {
        JSONObject d = new JSONObject();
        d.put("TotalPrice", State.money(sum.add(freight(sum))));
        d.put("Freight", State.money(freight(sum)));
        return d;
    }

    /** The cart rows named in data [{shopcartid, amount}] as lines with those amounts; null if one isn't the user's. */
    private List<JSONObject> fromCart(JSONObject p, int u) {
        JSONArray d = p.getJSONArray("data");
        if (d == null || d.isEmpty()) return null;
        List<JSONObject> lines = new ArrayList<>();
        for (Object o : d) {
            JSONObject x = (JSONObject) o, r = State.own(st.carts, x.getIntValue("shopcartid"), u);
            if (r == null) return null;
            JSONObject l = newLine(goods(r), r.getIntValue("SizeID"), r.getString("Sizes"), x.getIntValue("amount"));
            l.put("CartID", r.getIntValue("ID"));
            lines.add(l);
        }
        return lines;
    }

    private static JSONObject newLine(JSONObject g, int sizeId, String sizes, int amount) {
        JSONObject l = new JSONObject();
        l.put("GoodsID", g.getIntValue("ID"));
        if (g.getIntValue("ComboID") > 0) l.put("Sizes", sizes); else l.put("SizeID", sizeId);
        l.put("Amount", Math.max(amount, 1));
        l.put("Price", State.money(price(g)));
        return l;
    }

    private JSONObject getfreight(JSONObject p, int u) {
        List<JSONObject> lines = fromCart(p, u);
        if (State.own(st.addresses, p.getIntValue("addressid"), u) == null) return err(10001, "地址不存在");
        if (lines == null) return err(10001, "购物车商品不存在");
        return ok("运费计算成功", quote(sum(lines)));
    }

    private JSONObject getfreightbybuy(JSONObject p, int u) {
        JSONObject g = State.find(st.goods, p.getIntValue("goodsid"));
        if (State.own(st.addresses, p.getIntValue("addressid"), u) == null) return err(10001, "地址不存在");
        if (g == null) return err(10001, "商品不存在");
        return ok("运费计算成功", quote(price(g).multiply(new BigDecimal(Math.max(p.getIntValue("amount"), 1)))));
    }

    private JSONObject addorder(JSONObject p, int u) {
        JSONObject a = State.own(st.addresses, p.getIntValue("addressid"), u);
        List<JSONObject> lines = fromCart(p, u);
        if (a == null) return err(10001, "地址不存在");
        if (lines == null) return err(10001, "购物车商品不存在");
        for (JSONObject l : lines) {
            if (check(l) != null) return err(10001, goods(l).getString("GoodsName") + ": " + check(l));
        }
        for (JSONObject l : lines) st.carts.remove(State.find(st.carts, (Integer) l.remove("CartID")));
        JSONObject o = newOrder(u, p.getIntValue("studentid"), a, p.getString("note"), lines), d = new JSONObject();
        d.put("orderid", o.getIntValue("ID"));
        d.put("price", total(o));
        return ok("下单成功", d);
    }

    /** Buy now: one goods; for a combo, sizeid holds the member sizes "gid:sid,...". */
    private JSONObject addordersbybuy(JSONObject p, int u) {
        JSONObject a = State.own(st.addresses, p.getIntValue("addressid"), u), g = State.find(st.goods, p.getIntValue("goodsid"));
        if (a == null) return err(10001, "地址不存在");
        if (g == null) return err(10001, "商品不存在");
        boolean combo = g.getIntValue("ComboID") > 0;
        if (combo && !validSizes(g, p.getString("sizeid"))) return err(10001, "尺码不存在");
        JSONObject l = newLine(g, combo ? 0 : p.getIntValue("sizeid"), combo ? p.getString("sizeid") : null, p.getIntValue("amount"));
        if (check(l) != null) return err(10001, check(l));
        List<JSONObject> lines = new ArrayList<>();
        lines.add(l);
        JSONObject o = newOrder(u, p.getIntValue("studentid"), a, p.getString("note"), lines), d = new JSONObject();
        d.put("orderid", o.getIntValue("ID"));
        d.put("TotalPrice", total(o));
        return ok("下单成功", d);
    }

    /** A new unpaid order with a copy of the address. */
    private JSONObject newOrder(int u, int student, JSONObject a, String note, List<JSONObject> lines) {
        JSONObject o = new JSONObject();
        int id = st.nextId(st.orders);
        o.put("ID", id);
        o.put("TradeNo", "SU" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
        o.put("UserID", u);
        o.put("StudentsID", student);
        o.put("Type", UNPAID);
        o.put("Freight", State.money(freight(sum(lines))));
        o.put("AddressName", a.getString("Name"));
        o.put("AddressPhone", a.getString("Phone"));
        o.put("AddressDetail", a.getString("Province") + a.getString("City") + a.getString("County") + a.getString("Detail"));
        o.put("Note", note == null ? "" : note);
        o.put("CreateDate", State.now());
        o.put("Lines", new JSONArray(new ArrayList<Object>(lines)));
        st.orders.add(o);
        return o;
    }

    /** Goods at the prices when ordered, plus freight. */
    private static String total(JSONObject o) {
        BigDecimal sum = new BigDecimal(o.getString("Freight"));
        for (JSONObject l : State.rows(o.getJSONArray("Lines"))) {
            sum = sum.add(new BigDecimal(l.getString("Price")).multiply(new BigDecimal(l.getIntValue("Amount"))));
        }
        return State.money(sum);
    }

    /** Payment request for the SDK: paytype 1 the WeChat fields, 11 the Alipay order string. The order stays unpaid. */
    private JSONObject payorder(JSONObject p, int u) {
        JSONObject o = State.own(st.orders, p.getIntValue("orderid"), u);
        if (o == null || !UNPAID.equals(o.getString("Type"))) return err(10001, "该订单无法支付");
        String trade = o.getString("TradeNo"), total = total(o);
        if (p.getIntValue("paytype") == 1) {
            JSONObject w = st.seed.getJSONObject("wxpay"), d = new JSONObject();
            d.put("appid", w.getString("appid"));
            d.put("partnerid", w.getString("partnerid"));
            d.put("prepayid", "wx" + trade);
            d.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            d.put("package", "Sign=WXPay");
            // The sign here is the hex of a Java hash of the trade number and total. WeChat Pay's
            // app payment checks an MD5 or HMAC-SHA256 signature over the sorted fields plus the
            // merchant key, so the WeChat app would reject this request. The prepayid is likewise
            // built from the trade number, not returned by WeChat's unified order call.
            d.put("sign", Integer.toHexString((trade + total).hashCode()).toUpperCase());
            return ok("获取支付信息成功", d);
        }
        if (p.getIntValue("paytype") == 11) {
            // Unlike an Alipay SDK order string, this one has no app_id, method, biz_content,
            // sign_type or sign. It carries out_trade_no and total_amount as top-level parameters
            // instead, so the Alipay SDK cannot verify it.
            return ok("获取支付信息成功", "out_trade_no=" + trade + "&total_amount=" + total + "&subject=校服订单" + trade);
        }
        return err(10001, "不支持的支付方式");
    }

    /** state: a Type, or "全部" (also "selectallorder") for all; newest first. */
    private JSONObject getorderbystate(JSONObject p, int u) {
        String state = p.getString("state");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : State.mine(st.orders, u)) {
            if ("全部".equals(state) || "selectallorder".equals(state) || o.getString("Type").equals(state)) l.add(o);
        }
        l.sort(Comparator.comparing((JSONObject o) -> o.getIntValue("ID")).reversed());
        return StubServer.page(l, p, this::order);
    }

    private JSONObject order(JSONObject o) {
        JSONObject r = new JSONObject();
        for (String k : ORDER) r.put(k, o.get(k));
        int n = 0;
        JSONArray d = new JSONArray();
        for (JSONObject l : State.rows(o.getJSONArray("Lines"))) {
            n += l.getIntValue("Amount");
            JSONObject x = line(l);
            x.put("Price", l.getString("Price"));
            d.add(x);
        }
        r.put("TotalAmount", n);
        r.put("TotalPrice", total(o));
        r.put("Freight", o.getString("Freight"));
        r.put("orderdetail", d);
        return r;
    }
}
