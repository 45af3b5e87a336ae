package com.drabenex.xmediator.core.domain.initialization.entities

private const val KEY_BID_SLOTS = "bid_slots"

enum class PartnerMode { MEDIATION, CLIENT_BIDDING, CLIENT_AGGREGATOR }

/**
 * A mediation partner of the session: its network class, init params and, for client bidders,
 * the bid slots per placement id.
 */
internal data class Partner(
    val id: String,
    val name: String,
    val classname: String,
    val mode: PartnerMode,
    val params: Map<String, Any>,
    val bidConfig: Map<String, List<BidSlot>>?
)

/**
 * The init params with the bid slots of every placement under "bid_slots", where the partner has
 * any, so the network can register them when it starts.
 */
internal fun Partner.toInitClientBidderPartner(): InitPartner =
    InitPartner(name, bidConfig?.let { params + (KEY_BID_SLOTS to it) } ?: params)
