package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Stands in for the platform's video list (getVideoList.app): the app posts currentPage, the
 * number of videos it already has, and gets the next PAGE_SIZE of the platform's TOTAL videos
 * (title, cover image and video url on the host asked), an empty result past the last one. A cover
 * url gets a small PNG of one plain colour, a different hue for each video.
 */
public final class VideoAnswers implements Answers {
    public static final int PAGE_SIZE = 10;
    public static final int TOTAL = 25;

    @Override
    public Reply answer(Recorded request) {
        if (request.path.startsWith("/video/pic/") && request.path.endsWith(".png")) {
            int n = Integer.parseInt(request.path.substring("/video/pic/".length(), request.path.length() - 4));
            BufferedImage cover = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = cover.createGraphics();
            g.setColor(Color.getHSBColor(n / (float) TOTAL, 0.6f, 0.8f));
            g.fillRect(0, 0, cover.getWidth(), cover.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(cover, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new Reply(200, "image/png", png.toByteArray());
        }
        if (!request.path.endsWith("/getVideoList.app")) {
            return null;
        }
        String page = request.param("currentPage");
        int from = page == null || page.isEmpty() ? 0 : Integer.parseInt(page);
        StringBuilder result = new StringBuilder();
        for (int n = from + 1; n <= Math.min(from + PAGE_SIZE, TOTAL); n++) {
            String base = "https://" + request.host + "/video/";
            result.append(result.length() == 0 ? "" : ",")
                    .append("{\"id\":\"").append(n).append("\",\"title\":\"Video ").append(n)
                    .append("\",\"pic\":\"").append(base).append("pic/").append(n).append(".png")
                    .append("\",\"url\":\"").append(base).append("play/").append(n).append(".mp4")
                    .append("\",\"type\":\"hot\"}");
        }
        return Reply.json("{\"code\":\"1000\",\"result\":[" + result + "]}");
    }
}
