/*
 * Reads and writes ships through ShipRepo and turns each stored ShipData into a Ship with
 * fromData. IMO numbers are upper-cased both on insert and on lookup, so a lookup matches whatever
 * letter case the caller uses. Id-based methods go through fetchShipData, which throws
 * NotFoundException on a miss, whereas the IMO lookup returns null.
 */
package com.bravivex.cloud.services.ship;

import com.bravivex.cloud.database.entities.ShipData;
import com.bravivex.cloud.database.repos.ShipRepo;
import com.bravivex.cloud.services.AbstractEntityService;
import com.bravivex.cloud.services.NotFoundException;
import com.bravivex.cloud.services.image.ImageStore;
import com.bravivex.cloud.util.StreamUtils;
import com.querydsl.core.types.Predicate;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShipService extends AbstractEntityService {

	@Autowired
	private ShipRepo mShipRepo;

	@Autowired
	private ImageStore mImageStore;


	@Transactional
	public Collection<Ship> findShips(FindShipsFilter filter) {
		// Adds no condition when the filter's user id is null; otherwise keeps only ships linked
		// to that user by an unrevoked crew assignment or a company employment. The filter itself
		// must not be null.
		Predicate conformingFilter = ShipPredicates.of(filter);

		return StreamUtils.stream(mShipRepo.findAll(conformingFilter)).map(this::fromData).collect(Collectors.toList());
	}


	@Transactional
	public Ship findShipByImoNumber(String imoNumber) {
		imoNumber = imoNumber.toUpperCase();
		
		ShipData data = mShipRepo.findOneByImoNumber(imoNumber);
		
		return fromData(data);
	}


	@Transactional
	public Ship getShip(UUID id) {
		ShipData data = fetchShipData(id);

		return fromData(data);
	}


	@Transactional
	public Ship updateShipDetails(UUID id, String name, String type) {
		ShipData data = fetchShipData(id);
		
		// Both fields are written even when null, so a caller must pass the current value to keep
		// one.
		data.setName(name);
		data.setType(type);

		ShipData savedData = mShipRepo.save(data);

		return fromData(savedData);
	}


	@Transactional
	public Ship addShip(String imoNumber) {
		return addShip(imoNumber, null, null);
	}


	@Transactional
	public Ship addShip(String imoNumber, String name, String type) {
		imoNumber = imoNumber.toUpperCase();

		ShipData data = mShipRepo.save(ShipData.builder().imoNumber(imoNumber).name(name).type(type).build());

		return fromData(data);
	}


	private ShipData fetchShipData(UUID id) {
		ShipData data = mShipRepo.findOne(id);

		if (data == null) {
			throw new NotFoundException("no such ship: " + id);
		}

		return data;
	}


	/**
	 * Copies the four entity fields one to one; a null entity yields null, which is how a missed
	 * IMO lookup reaches the caller.
	 */
	public Ship fromData(ShipData data) {
		if (data == null) {
			return null;
		}

		Ship.ShipBuilder b = Ship.builder();

		b.id(data.getId()).imoNumber(data.getImoNumber()).name(data.getName()).type(data.getType());

		return b.build();
	}


}
