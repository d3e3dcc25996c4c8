package com.garratia.bolla.model.Responses;

/**
 * The answer to removing a viewer: the users the tournament is still shared with.
 */
public class RemoveTournamentShareResponse extends GetTournamentViewersResponse {
}
