package com.bravivex.cloud.api.user;

import com.bravivex.cloud.api.user.incoming.UpdateUserDetails;
import com.bravivex.cloud.api.user.outgoing.UserDto;
import com.bravivex.cloud.api.util.APIController;
import com.bravivex.cloud.services.image.ImageInfo;
import com.bravivex.cloud.services.image.ImageStoreException;
import com.bravivex.cloud.services.image.UnsupportedImageException;
import com.bravivex.cloud.services.session.Session;
import com.bravivex.cloud.services.user.User;
import com.bravivex.cloud.services.user.UserService;
import com.bravivex.cloud.util.UploadedFile;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserController extends APIController {

	@Autowired
	private UserService mUsers;


	@GetMapping(path = "/users")
	public @ResponseBody Object listUsers(Session session) {

		Collection<User> users = mUsers.findUsers();

		return respondWithItems("users", users.stream().map(UserDto::create).collect(Collectors.toList()));
	}

	@GetMapping(path = "/user/{id}")
	public @ResponseBody Object getUser(Session session, @PathVariable UUID id) {

		User u = mUsers.getUser(id);

		return respondWithItem("user", UserDto.create(u));
	}

	@PutMapping(path = "/user/{id}")
	public @ResponseBody Object updateUserDetails(Session session, @PathVariable UUID id, @RequestBody @Valid UpdateUserDetails data) {

		User u = mUsers.updateUserDetails(id, data.getFirstName(), data.getLastName());

		return respondWithItem("user", UserDto.create(u));
	}

	/**
	 * The body is the image file itself, sent as application/octet-stream. It is stored as a
	 * 512x512 JPEG; a body that is no image is refused and the user keeps the image it had.
	 */
	@PutMapping(path = "/user/{id}/image")
	public @ResponseBody Object updateUserImage(Session session, @PathVariable UUID id, @RequestBody UploadedFile upload) throws ImageStoreException {

		User u;
		try {
			u = mUsers.updateUserImage(id, upload.getFile());
		} catch (UnsupportedImageException e) {
			return failWithError(HttpStatus.BAD_REQUEST, "unsupported_image", "the file is no image that can be read");
		} finally {
			// The converter leaves its temp file to the receiver; the store has read it by now.
			upload.getFile().delete();
		}

		return respondWithItem("user", UserDto.create(u));
	}

	@DeleteMapping(path = "/user/{id}/image")
	public @ResponseBody Object removeUserImage(Session session, @PathVariable UUID id) {

		User u = mUsers.removeUserImage(id);

		return respondWithItem("user", UserDto.create(u));
	}

	/**
	 * The image file with its own Content-Type and its hash in X-Nauti-Image-Hash; 404 when the
	 * user has no image.
	 */
	@GetMapping(path = "/user/{id}/image")
	public @ResponseBody ImageInfo getUserImage(Session session, @PathVariable UUID id) {

		return raiseNotFoundIfNull(mUsers.getUser(id).getImage());
	}
}
