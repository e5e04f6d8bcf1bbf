/*
 * Manages users through UserRepo and their profile images through ImageStore, turning each
 * UserData into a User with fromData. An image update first stores the file under a name derived
 * from the user id, then records the store's data on the entity and saves it. Removal deletes from
 * the store before clearing the entity's image. Id-based methods throw NotFoundException via
 * fetchUserData, while the email lookup returns null on a miss.
 */
package com.bravivex.cloud.services.user;

import com.bravivex.cloud.database.entities.UserData;
import com.bravivex.cloud.database.repos.UserRepo;
import com.bravivex.cloud.services.AbstractEntityService;
import com.bravivex.cloud.services.NotFoundException;
import com.bravivex.cloud.services.image.ImageInfo;
import com.bravivex.cloud.services.image.ImageSpec;
import com.bravivex.cloud.services.image.ImageStore;
import com.bravivex.cloud.services.image.ImageStoreException;
import com.bravivex.cloud.services.image.ProcessedImageSpec;
import com.lorrirel.images.Image;
import com.lorrirel.images.ImageFormat;
import com.lorrirel.math.Alignment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserService extends AbstractEntityService {

	@Autowired
	private UserRepo mUserRepo;

	@Autowired
	private ImageStore mImageStore;


	/**
	 * Names each user's image file from the id alone, so a new upload in the same format reuses
	 * the name. For example, id 123e4567-e89b-12d3-a456-426614174000 gives
	 * "user__123e4567e89b12d3a456426614174000" followed by the format's extension.
	 */
	private static final ImageSpec<UUID> USER_IMAGE = new ProcessedImageSpec<UUID>() {
		@Override
		public String buildImageFilename(UUID userId, ImageFormat format) {
			return "user__" + userId.toString().replace("-", "") + format.fileExtension;
		}

		@Override
		public Image process(UUID context, Image originalImage) {
			// Each image is cropped to a square, passing 512 and center alignment.
			return originalImage.cropToSquare(512, Alignment.CENTER);
		}
	};


	@Transactional
	public Collection<User> findUsers() {
		Collection<User> users = new ArrayList<>();

		mUserRepo.findAll().forEach((user) -> {
			users.add(fromData(user));
		});

		return users;
	}


	@Transactional
	public User getUser(UUID id) {
		UserData data = fetchUserData(id);

		return fromData(data);
	}


	@Transactional
	public User maybeGetUserByEmail(String email) {
		UserData data = mUserRepo.findByEmail(email);

		return fromData(data);
	}


	@Transactional
	public User addUser(String email, String firstName, String lastName) {
		// Names are set only when non-null, so a null leaves whatever the builder produced.
		UserData data = UserData.builder().email(email).build();

		if (firstName != null) {
			data.setFirstName(firstName);
		}
		if (lastName != null) {
			data.setLastName(lastName);
		}

		UserData savedData = mUserRepo.save(data);

		return fromData(savedData);
	}


	@Transactional
	public User updateUserDetails(UUID id, String firstName, String lastName) {
		UserData data = fetchUserData(id);

		// Unlike addUser, both names are written even when null.
		data.setFirstName(firstName);
		data.setLastName(lastName);

		UserData savedData = mUserRepo.save(data);

		return fromData(savedData);
	}


	@Transactional
	public User updateUserImage(UUID id, File tmpImageFile) throws ImageStoreException {
		// A null file means removal, so one method both replaces and clears the image.
		if (tmpImageFile == null) {
			return removeUserImage(id);
		}

		UserData data = fetchUserData(id);

		// The file is stored before the entity changes, so if store throws, the entity is not
		// updated.
		ImageInfo imageInfo = mImageStore.store(USER_IMAGE, id, tmpImageFile);

		data.setImage(mImageStore.toData(imageInfo));
		UserData savedData = mUserRepo.save(data);

		return fromData(savedData);
	}


	@Transactional
	public User removeUserImage(UUID id) {
		UserData data = fetchUserData(id);

		mImageStore.delete(USER_IMAGE, id);

		data.setImage(null);

		UserData savedData = mUserRepo.save(data);

		return fromData(savedData);
	}


	private UserData fetchUserData(UUID id) {
		UserData data = mUserRepo.findOne(id);

		if (data == null) {
			throw new NotFoundException("no such user: " + id);
		}

		return data;
	}


	public User fromData(UserData data) {
		if (data == null) {
			return null;
		}

		User.UserBuilder b = User.builder();

		// The image goes through ImageStore.fromData, which receives null when the user has no
		// image.
		b.id(data.getId()).email(data.getEmail()).firstName(data.getFirstName()).lastName(data.getLastName())
				.image(mImageStore.fromData(data.getImage()));

		return b.build();
	}

}
