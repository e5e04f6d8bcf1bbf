package com.bravivex.cloud.services.ship;

import com.bravivex.cloud.database.entities.QCrewAssignmentData;
import com.bravivex.cloud.database.entities.QShipData;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Predicate;
import com.querydsl.jpa.JPAExpressions;

import java.util.UUID;

public final class ShipPredicates {

	private ShipPredicates() {
	}


	/**
	 * Only assignments that are not revoked count. Both conditions apply to the same assignment,
	 * because they sit in one subquery (each condition on an any() path makes its own).
	 */
	public static Predicate isConnectedToUserViaCrewAssignment(UUID userId) {
		QCrewAssignmentData assignment = new QCrewAssignmentData("assignment");
		return JPAExpressions.selectOne().from(assignment)
				.where(assignment.ship.eq(QShipData.shipData), assignment.user.id.eq(userId), assignment.revokedAt.isNull()).exists();
	}

	/**
	 * Any employment at any company related to the ship qualifies, whatever the relation's role.
	 */
	public static Predicate isConnectedToUserViaCompanyEmployment(UUID userId) {
		return QShipData.shipData.shipRelations.any().company.employments.any().user.id.eq(userId);
	}

	public static Predicate isVisibleToUser(UUID userId) {
		return ExpressionUtils.or(isConnectedToUserViaCrewAssignment(userId), isConnectedToUserViaCompanyEmployment(userId));
	}


	/**
	 * With no userId the builder stays empty, so every ship matches.
	 */
	public static Predicate of(FindShipsFilter filter) {
		BooleanBuilder b = new BooleanBuilder();

		if (filter.getUserId() != null) {
			b.and(isVisibleToUser(filter.getUserId()));
		}

		return b;
	}
}
