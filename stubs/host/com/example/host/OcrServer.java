// Stand-in for the cloud OCR service, because the real one can't be reached from here: POST /api/ocr
// {imageBase64, mimeType} is read with Tesseract (tess4j over Debian's tesseract-ocr, eng).
package com.example.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.imageio.ImageIO;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

public final class OcrServer {
    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";
    private HttpServer server;

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/ocr", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The full address of the OCR endpoint. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/ocr";
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/api/ocr")) {
            PortalServer.send(ex, 404, PortalServer.error("Not found"));
            return;
        }
        String base64 = PortalServer.jsonString(body, "imageBase64");
        String mimeType = PortalServer.jsonString(body, "mimeType");
        BufferedImage image = null;
        try {
            if (base64 != null) image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        } catch (IllegalArgumentException | IOException e) {
            image = null;
        }
        if (image == null || mimeType == null || !mimeType.startsWith("image/")) {
            PortalServer.send(ex, 400, PortalServer.error("Send imageBase64 (a readable image) and an image mimeType."));
            return;
        }
        String text;
        try {
            // Without its data Tesseract crashes the JVM rather than failing, so that is checked first.
            if (!new File(TESSDATA, "eng.traineddata").isFile()) throw new TesseractException("eng data is missing from " + TESSDATA);
            Tesseract tesseract = new Tesseract();
            tesseract.setDatapath(TESSDATA);
            tesseract.setLanguage("eng");
            tesseract.setPageSegMode(3); // the whole page, as the tesseract command reads it (the API's default is one block)
            text = tesseract.doOCR(image).trim();
        } catch (TesseractException e) {
            PortalServer.send(ex, 500, PortalServer.error("Recognition failed: " + e.getMessage()));
            return;
        }
        PortalServer.send(ex, 200, "{\"extractedText\":" + PortalServer.quote(text)
                + ",\"confidenceNote\":\"Read by the OCR service (Tesseract).\",\"languageDetected\":\"English\"}");
    }
}
