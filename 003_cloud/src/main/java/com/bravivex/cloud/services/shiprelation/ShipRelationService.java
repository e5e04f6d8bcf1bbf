/*
 * Creates and reads ship–company relations through ShipRelationRepo, using ShipService to resolve
 * or create ships and CompanyService to convert companies. Reads pass through three chained
 * fromData overloads. The first decides which parts to convert in full, the second converts them,
 * and the third fills any missing ship or company with an id-only reference before building the
 * ShipRelation.
 */
package com.bravivex.cloud.services.shiprelation;

import com.bravivex.cloud.database.entities.ShipRelationData;
import com.bravivex.cloud.database.repos.ShipRelationRepo;
import com.bravivex.cloud.services.AbstractEntityService;
import com.bravivex.cloud.services.NotFoundException;
import com.bravivex.cloud.services.company.Company;
import com.bravivex.cloud.services.company.CompanyService;
import com.bravivex.cloud.services.ship.Ship;
import com.bravivex.cloud.services.ship.ShipService;
import com.bravivex.cloud.util.StreamUtils;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShipRelationService extends AbstractEntityService {

	@Autowired
	private ShipRelationRepo mShipRelationRepo;

	@Autowired
	private ShipService mShips;

	@Autowired
	private CompanyService mCompanies;


	@Transactional
	public ShipRelation addShipRelation(UUID companyId, UUID shipId, String shipImoNumber, String role) {
		// A relation needs a ship; when both are given, shipId wins and the IMO number is ignored.
		if(shipId == null && shipImoNumber == null) {
			throw new IllegalArgumentException("Either shipId or shipImoNumber has to be non-null.");
		}

		Ship ship = null;

		if(shipId != null) {
			// The id is used as given, with no lookup, so the returned relation's ship carries
			// only the id.
			ship = Ship.ref(shipId);
		} else {
			// Find-or-create by IMO number: both calls upper-case it, so "imo1234" matches a ship
			// stored as "IMO1234", and otherwise a ship is created with the upper-cased number and
			// no name or type.
			ship = mShips.findShipByImoNumber(shipImoNumber);
			if(ship == null)
				ship = mShips.addShip(shipImoNumber, null, null);
		}

		ShipRelationData data = mShipRelationRepo
				.save(ShipRelationData.builder().company(companyDataRef(companyId)).ship(shipDataRef(ship.getId())).role(role).build());

		// The company is passed as null, so the result holds only an id reference to it.
		return fromData(data, ship, null);
	}


	public Collection<ShipRelation> findShipRelations() {
		return StreamUtils.stream(mShipRelationRepo.findAll()).map(this::fromData).collect(Collectors.toList());
	}


	public ShipRelation getShipRelation(UUID id) {
		return fromData(fetchShipRelationData(id));
	}


	private ShipRelationData fetchShipRelationData(UUID id) {
		ShipRelationData data = mShipRelationRepo.findOne(id);

		if (data == null) {
			throw new NotFoundException("no such ship relation: " + id);
		}

		return data;
	}


	private ShipRelation fromData(ShipRelationData data) {
		if (data == null) {
			return null;
		}

		// Ship and company are converted in full only when isDataLoaded reports them as loaded;
		// otherwise id-only references are used.
		boolean includeShip = isDataLoaded(data.getShip());
		boolean includeCompany = isDataLoaded(data.getCompany());

		return fromData(data, includeShip, includeCompany);
	}


	private ShipRelation fromData(ShipRelationData data, boolean includeShip, boolean includeCompany) {
		if (data == null) {
			return null;
		}

		Ship ship = includeShip ? mShips.fromData(data.getShip()) : null;
		Company company = includeCompany ? mCompanies.fromData(data.getCompany()) : null;

		return fromData(data, ship, company);
	}


	private ShipRelation fromData(ShipRelationData data, Ship ship, Company company) {
		if (data == null) {
			return null;
		}

		// Falling back to references keeps ship and company non-null in every result.
		if (ship == null) {
			ship = Ship.ref(data.getShip().getId());
		}

		if (company == null) {
			company = Company.ref(data.getCompany().getId());
		}

		return ShipRelation.builder().id(data.getId()).ship(ship).company(company).role(data.getRole()).build();
	}

}
