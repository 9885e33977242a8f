/*
 * Stand-in for the HTML-to-PDF service that the note editor's "Save as PDF" posts to (a server this
 * project can't have). It runs on this host only: a loopback HTTP service (127.0.0.1) on the JDK's
 * com.sun.net.httpserver, which Android does not have; tests start it on port 0, and its main()
 * starts it by hand. POST /convert takes the app's form fields (html, token and the Settings' keys)
 * and answers with the PDF: the HTML made well-formed with jsoup and drawn by iText's XMLWorker on
 * the page Size in the given Orientation, with PageNumbers, RemoveBackground and DisableLinks
 * honoured. The token must be sent, but it is not checked: that needs the app's signing key.
 * Anything it cannot make is answered 400 with the reason.
 */
package pdfservice;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Utilities;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Entities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PdfServiceStub {
    /** The app's page sizes (Settings' size_array) that iText's PageSize has no field for, in mm. */
    private static final Map<String, float[]> OTHER_SIZES = Map.of(
            "COMM10E", new float[]{105, 241}, "DLE", new float[]{110, 220}, "FOLIO", new float[]{210, 330});
    private static final String BACKGROUND = "(?i)background(-color|-image)?\\s*:[^;\"}]*;?";

    private final HttpServer server;

    public PdfServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/convert", this::convert);
        server.start();
    }

    /** The address to keep under "pdf_service" in the app's preferences "p". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/convert";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PdfServiceStub service = new PdfServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("PDF service stand-in at " + service.url());
    }

    private void convert(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                throw new IllegalArgumentException("POST only");
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            if (form.getOrDefault("token", "").isEmpty()) {
                throw new IllegalArgumentException("no token");
            }
            answer = render(form);
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static byte[] render(Map<String, String> form) throws IOException, DocumentException {
        String sizeName = form.getOrDefault("Size", "Letter").toUpperCase();
        float[] mm = OTHER_SIZES.get(sizeName);
        Rectangle size = mm != null ? new Rectangle(Utilities.millimetersToPoints(mm[0]), Utilities.millimetersToPoints(mm[1]))
                : PageSize.getRectangle(sizeName);
        if ("landscape".equals(form.get("Orientation"))) {
            size = size.rotate();
        }

        org.jsoup.nodes.Document html = Jsoup.parse(form.getOrDefault("html", ""));
        if (on(form, "RemoveBackground")) {
            html.select("[bgcolor], [background]").removeAttr("bgcolor").removeAttr("background");
            for (org.jsoup.nodes.Element styled : html.select("[style]")) {
                styled.attr("style", styled.attr("style").replaceAll(BACKGROUND, ""));
            }
            for (org.jsoup.nodes.Element sheet : html.select("style")) {
                sheet.html(sheet.data().replaceAll(BACKGROUND, ""));
            }
        }
        if (on(form, "DisableLinks")) {
            html.select("a").unwrap();
        }
        html.outputSettings().syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml).escapeMode(Entities.EscapeMode.xhtml);

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document(size);
        PdfWriter writer = PdfWriter.getInstance(document, pdf);
        if (on(form, "PageNumbers")) {
            writer.setPageEvent(new PdfPageEventHelper() {
                @Override
                public void onEndPage(PdfWriter w, Document d) {
                    ColumnText.showTextAligned(w.getDirectContent(), Element.ALIGN_CENTER,
                            new Phrase(String.valueOf(w.getPageNumber())), (d.left() + d.right()) / 2, d.bottom() / 2, 0);
                }
            });
        }
        document.open();
        XMLWorkerHelper.getInstance().parseXHtml(writer, document, new StringReader(html.html()));
        // an empty note still makes one blank page
        writer.setPageEmpty(false);
        document.close();
        return pdf.toByteArray();
    }

    private static boolean on(Map<String, String> form, String key) {
        return Boolean.parseBoolean(form.get(key));
    }
}
