/*
 * Exercises a user's profile and image endpoints over HTTP on the logged-in user's own record. The
 * first test lists, fetches and renames the user, uploads a PNG as raw octet-stream bytes and
 * checks the JPEG the service serves. It then sends bytes that are not an image and expects them
 * refused, and finally removes the image. The second test deletes the stored image file on disk
 * through UserService and expects the image endpoint to answer 500. The upload and image helpers
 * set the session header themselves, because they call the HTTP client directly.
 */
package com.bravivex.cloud.api.user;

import com.bravivex.cloud.CloudTestBase;
import com.bravivex.cloud.services.user.UserService;
import com.bravivex.cloud.web.SessionAuthenticationFilter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.DigestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class UserControllerTest extends CloudTestBase {

    @Autowired
    private UserService mUsers;

    /**
     * List, get and rename a user; its image uploaded as a PNG comes back as a centred
     * 512x512 JPEG with its hash; a file that is no image is refused and the image stays; remove it.
     */
    @Test
    public void listsGetsUpdatesAndKeepsTheUsersImage() throws IOException {
        String email = newEmail();
        String token = registerAndLogin(email);
        List<Map> users = (List<Map>) call(HttpMethod.GET, "/api/users", token, null).getBody().get("users");
        // The id is found by matching the unique email among all listed users; findFirst().get()
        // fails the test if the new user is missing.
        String id = (String) users.stream().filter(u -> email.equals(u.get("email"))).findFirst().get().get("id");
        String path = "/api/user/" + id;
        assertEquals(email, user(call(HttpMethod.GET, path, token, null)).get("email"));

        Map renamed = user(call(HttpMethod.PUT, path, token, json("firstName", "Ada", "lastName", "Lovelace")));
        assertEquals("Ada", renamed.get("firstName"));
        assertEquals("Lovelace", user(call(HttpMethod.GET, path, token, null)).get("lastName"));

        // 800x400 with alpha: red sides, a green centre square; cropped to that square, scaled to 512
        BufferedImage png = new BufferedImage(800, 400, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = png.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 800, 400);
        g.setColor(Color.GREEN);
        // The green square spans x 200 to 599, exactly the centred 400x400 square of the 800-wide
        // picture, so a centred crop keeps only green.
        g.fillRect(200, 0, 400, 400);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        // The hash is later compared with the MD5 hex of the served bytes, so it describes the
        // stored JPEG and not the uploaded PNG.
        String hash = (String) user(upload(path, token, bytes.toByteArray())).get("imageHash");
        assertNotNull(hash);

        ResponseEntity<byte[]> image = image(path, token);
        assertEquals(200, image.getStatusCodeValue());
        assertEquals(MediaType.IMAGE_JPEG, image.getHeaders().getContentType());
        assertEquals(hash, image.getHeaders().getFirst("X-Nauti-Image-Hash"));
        assertEquals(hash, DigestUtils.md5DigestAsHex(image.getBody()));
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(image.getBody()));
        assertEquals(512, jpeg.getWidth());
        assertEquals(512, jpeg.getHeight());
        // A pixel near the corner of the 512x512 result would be red if the crop had kept a side.
        // The check uses thresholds, green above 200 and red below 60, because JPEG shifts colours
        // slightly; the colour's text serves as the failure message.
        Color corner = new Color(jpeg.getRGB(2, 2));
        assertTrue(corner.toString(), corner.getGreen() > 200 && corner.getRed() < 60);

        // Plain text sent as an image must give 400 with the error code. The earlier hash and the
        // served bytes must stay as they were.
        ResponseEntity<Map> refused = upload(path, token, "no image".getBytes());
        assertEquals(400, refused.getStatusCodeValue());
        assertEquals("unsupported_image", refused.getBody().get("code"));
        assertEquals(hash, user(call(HttpMethod.GET, path, token, null)).get("imageHash"));
        assertEquals(hash, DigestUtils.md5DigestAsHex(image(path, token).getBody()));

        // Removing the image clears imageHash in the returned user, and the image endpoint then
        // answers 404.
        assertNull(user(call(HttpMethod.DELETE, path + "/image", token, null)).get("imageHash"));
        assertEquals(404, image(path, token).getStatusCodeValue());
    }

    /** An image whose stored file is gone answers an error, in place of its headers and no body. */
    @Test(timeout = 60_000)
    public void anImageWhoseFileIsGoneAnswersAnError() throws IOException {
        String email = newEmail();
        String token = registerAndLogin(email);
        List<Map> users = (List<Map>) call(HttpMethod.GET, "/api/users", token, null).getBody().get("users");
        String id = (String) users.stream().filter(u -> email.equals(u.get("email"))).findFirst().get().get("id");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A tiny blank PNG is enough, since only the file existing on disk matters here.
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", bytes);
        user(upload("/api/user/" + id, token, bytes.toByteArray()));

        // Deletes the image file on disk and leaves its database record. The assertion proves the
        // file existed and was removed.
        assertTrue(mUsers.getUser(UUID.fromString(id)).getImage().getFile().delete());
        assertEquals(500, image("/api/user/" + id, token).getStatusCodeValue());
    }


    // PUTs raw bytes as application/octet-stream with the session token header and returns the
    // JSON body as a Map, so a caller can read error codes.
    private ResponseEntity<Map> upload(String userPath, String token, byte[] body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        headers.set(SessionAuthenticationFilter.SESSION_HEADER_NAME, token);
        return http.exchange(userPath + "/image", HttpMethod.PUT, new HttpEntity<>(body, headers), Map.class);
    }

    // GETs the image as raw bytes. It asserts no status, so callers can check for 404 and 500.
    private ResponseEntity<byte[]> image(String userPath, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(SessionAuthenticationFilter.SESSION_HEADER_NAME, token);
        // as image clients (curl, browsers) ask; RestTemplate would name JSON for byte[] too
        headers.setAccept(MediaType.parseMediaTypes("*/*"));
        return http.exchange(userPath + "/image", HttpMethod.GET, new HttpEntity<>(headers), byte[].class);
    }

    // Unwraps the user object and fails the test on any status other than 200 or when the body has
    // no user key.
    private static Map user(ResponseEntity<Map> response) {
        assertEquals(200, response.getStatusCodeValue());
        Map u = (Map) response.getBody().get("user");
        assertNotNull(u);
        return u;
    }
}
