package standin;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the platform's customer-service endpoints (host platform.example, the app's
 * pd_url_base). Every answer is computed from the request: the player's number of tickets is the
 * number at the end of their token (a token without one has none); replyType 0 lists tickets cs
 * has answered, 1 solved ones; a page (counted from 0) holds pageSize tickets "replyType-index",
 * ticket i last changed 5 + 20 * i days ago. A ticket's thread is the player's question and the cs
 * answer (with a link); it counts as graded once this run has received a valid grade for it.
 */
public class CsAnswers implements Answers {

    private static final String HOST = "platform.example";
    private static final Pattern TICKET = Pattern.compile("([01])-(\\d+)");
    private static final Pattern COUNT = Pattern.compile("(\\d+)$");
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Override
    public Reply answer(Recorded request) {
        if (!HOST.equals(request.host)) {
            return null;
        }
        if (request.path.endsWith("/getCsReplyList.app")) {
            return list(request);
        }
        if (request.path.endsWith("/getCsQuestionDetail.app")) {
            return detail(request);
        }
        if (request.path.endsWith("/csReplyReAsk.app")) {
            return isEmpty(request.param("content")) ? status("1001", "Please enter your question")
                    : status("1000", "Your question was sent");
        }
        if (request.path.endsWith("/playerScoreCsReply.app")) {
            return validScore(request) ? status("1000", "Thanks for your grade of " + request.param("score"))
                    : status("1002", "Please choose 1 to 5 stars");
        }
        return null;
    }

    private static Reply list(Recorded request) {
        Matcher count = COUNT.matcher(String.valueOf(request.param("token")));
        int tickets = count.find() ? Integer.parseInt(count.group(1)) : 0;
        int page = toInt(request.param("page"));
        int pageSize = Math.max(1, toInt(request.param("pageSize")));
        String type = "1".equals(request.param("replyType")) ? "1" : "0";
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * pageSize; i < Math.min(tickets, (page + 1) * pageSize); i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("tgppid", type + "-" + i);
            item.put("questionsTitle", ("1".equals(type) ? "Solved" : "Answered") + " question " + (i + 1));
            item.put("createTime", time(5 + 20 * i + 1));
            item.put("modifiedTime", time(5 + 20 * i));
            items.add(item);
        }
        Map<String, Object> data = statusData("1000", "");
        data.put("totalPage", (tickets + pageSize - 1) / pageSize);
        data.put("csReplyItemBeans", items);
        return Reply.json(new Gson().toJson(data));
    }

    private static Reply detail(Recorded request) {
        String tgppid = request.param("tgppid");
        Matcher ticket = TICKET.matcher(String.valueOf(tgppid));
        if (!ticket.matches()) {
            return status("1001", "No such question");
        }
        int n = Integer.parseInt(ticket.group(2)) + 1;
        List<Map<String, Object>> thread = new ArrayList<>();
        thread.add(reply(tgppid + "-p", "player", "Question " + n + ": my item did not arrive", 5 + 20 * n));
        thread.add(reply(tgppid + "-c", "cs", "Answer " + n + ": please see https://help.example.com/faq/" + n, 5 + 20 * (n - 1)));
        boolean graded = false;
        for (Recorded score : StandInServer.requests("playerScoreCsReply.app")) {
            graded |= tgppid.equals(score.param("tgppid")) && validScore(score);
        }
        Map<String, Object> data = statusData("1000", "");
        data.put("hasScore", graded);
        data.put("mDetails", thread);
        return Reply.json(new Gson().toJson(data));
    }

    private static Map<String, Object> reply(String id, String role, String content, int daysAgo) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", id);
        reply.put("replyRole", role);
        reply.put("content", content);
        reply.put("icon", "");
        reply.put("replyTime", time(daysAgo));
        return reply;
    }

    private static boolean validScore(Recorded request) {
        int score = toInt(request.param("score"));
        return score >= 1 && score <= 5;
    }

    private static Reply status(String code, String message) {
        return Reply.json(new Gson().toJson(statusData(code, message)));
    }

    private static Map<String, Object> statusData(String code, String message) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", code);
        data.put("message", message);
        return data;
    }

    /** The time daysAgo days before now, as the platform writes times. */
    private static String time(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
