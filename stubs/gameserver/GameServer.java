package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.switfpass.pay.utils.XmlUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's server and the SwiftPass gateway (JDK HttpServer on 127.0.0.1), answering from
 * what it is sent. Paths: /pay (pay orders: Alipay query, SwiftPass fields, or with json=2 WeChat's mweb_url
 * and referer; server "0" has recharging closed), /order (act=orders lists the player's paid orders not yet
 * reported, act=report marks one reported), /active (activation) and /gateway (SwiftPass XML, status 0 and a
 * token_id). Every request is kept in requests, its fields plus "path".
 */
public class GameServer implements HttpHandler {
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String[]> paidOrders = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    private final HttpServer server;
    private int orderNo;

    public GameServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** A player's paid order, as the pay platform would record it. */
    public void addPaidOrder(String account, String orderId, String money) {
        paidOrders.put(orderId, new String[]{account, money});
    }

    /** The last request to path, or null. */
    public Map<String, String> last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (path.equals(requests.get(i).get("path"))) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), "utf-8");
            Map<String, String> fields = path.equals("/gateway") ? XmlUtils.parse(body) : form(body);
            fields.put("path", path);
            requests.add(fields);
            String answer = answer(path, fields);
            byte[] bytes = answer.getBytes("utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        return map;
    }

    private synchronized String answer(String path, Map<String, String> f) throws Exception {
        String orderId = "ord" + (++orderNo);
        switch (path) {
            case "/pay":
                String server = f.containsKey("_server") ? f.get("_server") : f.get("_sid");
                if ("0".equals(server)) {
                    return "游戏服充值已经关闭";
                }
                if ("2".equals(f.get("json"))) {
                    return new JSONObject().put("mweb_url", url("/mweb?order=" + orderId))
                            .put("referer", url("/")).toString();
                }
                if (f.containsKey("new_sign")) {
                    return new JSONObject().put("query", "out_trade_no=" + orderId + "&total_amount=" + f.get("amount")
                            + "&subject=" + f.get("game") + "&buyer=" + f.get("username")).toString();
                }
                return new JSONObject().put("body", "game " + f.get("game")).put("mch_create_ip", "127.0.0.1")
                        .put("order_id", orderId).put("order_name", "recharge " + f.get("amount"))
                        .put("mch_id", "mch" + f.get("pid")).put("mchId", "mch" + f.get("pid"))
                        .put("nonce_str", UUID.randomUUID().toString().replace("-", ""))
                        .put("notify_url", url("/notify")).put("out_trade_no", orderId)
                        .put("service", "pay.weixin.wappay").put("total_fee", f.get("amount"))
                        .put("amount", f.get("amount")).put("version", "2.0").put("sign", Integer.toHexString(f.hashCode()))
                        .put("discount_money", "0").toString();
            case "/order":
                if ("report".equals(f.get("act"))) {
                    paidOrders.remove(f.get("order_id"));
                    return new JSONObject().put("errorCode", "0").toString();
                }
                String account = f.get("login_account");
                if (account == null || account.isEmpty()) {
                    return new JSONObject().put("errorCode", "1").put("msg", "login_account missing").toString();
                }
                JSONArray list = new JSONArray();
                synchronized (paidOrders) {
                    for (Map.Entry<String, String[]> order : paidOrders.entrySet()) {
                        if (account.equals(order.getValue()[0])) {
                            list.put(new JSONObject().put("order_id", order.getKey()).put("login_account", account)
                                    .put("pay_money", order.getValue()[1]).put("currency", "CNY")
                                    .put("game_coin", "60").put("pay_game_name", "game").put("pay_game_id", f.get("pay_game_id"))
                                    .put("pay_time", "0").put("pay_way", "alipay").put("product_name", "元宝")
                                    .put("product_number", "1"));
                        }
                    }
                }
                return new JSONObject().put("errorCode", "0")
                        .put("data", new JSONObject().put("data_list", list).toString()).toString();
            case "/active":
                return new JSONObject().put("errorCode", "0").toString();
            case "/gateway":
                Map<String, String> xml = new LinkedHashMap<>();
                boolean ok = f.get("total_fee") != null && !f.get("total_fee").isEmpty();
                xml.put("status", ok ? "0" : "400");
                xml.put("message", ok ? "OK" : "total_fee missing");
                if (ok) {
                    xml.put("token_id", UUID.randomUUID().toString().replace("-", ""));
                    xml.put("out_trade_no", f.get("out_trade_no"));
                }
                return XmlUtils.toXml(xml);
            default:
                throw new IllegalArgumentException(path);
        }
    }
}
