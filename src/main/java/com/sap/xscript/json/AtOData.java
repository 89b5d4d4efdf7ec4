/*
 * Supplies the JSON property names for OData control information, chosen by protocol version.
 * Three shared instances are built once through create, and forVersion hands out one of them.
 * Callers then read names through the getters, such as getEtag or getNextLink, instead of
 * hard-coding strings, so one serializer or parser can handle every version.
 */
package com.sap.xscript.json;

/**
 * The names of the OData control information in JSON for one protocol version: "@odata.id" and so
 * on for 4.0, the shorter "@id" form for 4.01 and later, and the "__metadata" field names
 * ("uri", "etag", "__next", ...) before 4.0. Names that the older format has no field for keep
 * their 4.0 form there.
 */
public class AtOData {
	/**
	 * Bind, context, delta and removed are the four entries here taken from the 4.0 names; the
	 * rest come from the V3_ constants.
	 */
	private static final AtOData V3 = create(JsonValue.AT_ODATA_BIND,
			JsonValue.AT_ODATA_CONTEXT, JsonValue.V3_COUNT, "@odata.delta", JsonValue.V3_DELTA,
			JsonValue.V3_URI, JsonValue.V3_ETAG, JsonValue.V3_ID, JsonValue.V3_CONTENT_TYPE,
			JsonValue.V3_EDIT_MEDIA, JsonValue.V3_MEDIA_ETAG, JsonValue.V3_MEDIA_SRC,
			JsonValue.V3_DEFERRED, JsonValue.V3_NEXT, JsonValue.V3_READ, "@odata.removed",
			JsonValue.V3_TYPE);

	/**
	 * Arguments are positional and all strings, so their order must match create's parameter list
	 * exactly; a swap would still compile and would silently mislabel two names.
	 */
	private static final AtOData V4 = create(JsonValue.AT_ODATA_BIND,
			JsonValue.AT_ODATA_CONTEXT, JsonValue.AT_ODATA_COUNT, "@odata.delta", JsonValue.AT_ODATA_DELTA_LINK,
			JsonValue.AT_ODATA_EDIT_LINK, JsonValue.AT_ODATA_ETAG, JsonValue.AT_ODATA_ID,
			JsonValue.AT_ODATA_MEDIA_CONTENT_TYPE, JsonValue.AT_ODATA_MEDIA_EDIT_LINK,
			JsonValue.AT_ODATA_MEDIA_ENTITY_TAG, JsonValue.AT_ODATA_MEDIA_READ_LINK,
			JsonValue.AT_ODATA_NAVIGATION_LINK, JsonValue.AT_ODATA_NEXT_LINK, JsonValue.AT_ODATA_READ_LINK,
			"@odata.removed", JsonValue.AT_ODATA_TYPE);

	private static final AtOData V4_01 = create(JsonValue.AT_BIND,
			JsonValue.AT_CONTEXT, JsonValue.AT_COUNT, "@delta", JsonValue.AT_DELTA_LINK, JsonValue.AT_EDIT_LINK,
			JsonValue.AT_ETAG, JsonValue.AT_ID, JsonValue.AT_MEDIA_CONTENT_TYPE, JsonValue.AT_MEDIA_EDIT_LINK,
			JsonValue.AT_MEDIA_ENTITY_TAG, JsonValue.AT_MEDIA_READ_LINK, JsonValue.AT_NAVIGATION_LINK,
			JsonValue.AT_NEXT_LINK, JsonValue.AT_READ_LINK, "@removed", JsonValue.AT_TYPE);

	/**
	 * Set only by create; the class has no setters, so each of the three shared instances keeps
	 * its names for the life of the program.
	 */
	private String bind_;
	private String context_;
	private String count_;
	private String delta_;
	private String deltaLink_;
	private String editLink_;
	private String etag_;
	private String id_;
	private String mediaContentType_;
	private String mediaEditLink_;
	private String mediaEtag_;
	private String mediaReadLink_;
	private String navigationLink_;
	private String nextLink_;
	private String readLink_;
	private String removed_;
	private String type_;

	/**
	 * Private so that the three instances handed out by forVersion are the only ones, all built
	 * through create.
	 */
	private AtOData() {
	}

	/**
	 * Version codes as DataContext.getVersionCode gives them: 401 and up, 400, or below 400.
	 */
	public static AtOData forVersion(int version) {
		// Any code above 400, such as 402, gets the 4.01 names; the test for exactly 400 comes
		// second.
		if (version >= 401) {
			return V4_01;
		}
		// Only exactly 400 maps to the 4.0 table; everything below it, such as 399, 0 or -1, falls
		// back to the pre-4.0 table.
		return version == 400 ? V4 : V3;
	}

	public final String count() {
		return count_;
	}

	public final String getBind() {
		return bind_;
	}

	public final String getContext() {
		return context_;
	}

	public final String getDelta() {
		return delta_;
	}

	public final String getDeltaLink() {
		return deltaLink_;
	}

	public final String getEditLink() {
		return editLink_;
	}

	public final String getEtag() {
		return etag_;
	}

	public final String getId() {
		return id_;
	}

	public final String getMediaContentType() {
		return mediaContentType_;
	}

	public final String getMediaEditLink() {
		return mediaEditLink_;
	}

	public final String getMediaEtag() {
		return mediaEtag_;
	}

	public final String getMediaReadLink() {
		return mediaReadLink_;
	}

	public final String getNavigationLink() {
		return navigationLink_;
	}

	public final String getNextLink() {
		return nextLink_;
	}

	public final String getReadLink() {
		return readLink_;
	}

	public final String getRemoved() {
		return removed_;
	}

	public final String getType() {
		return type_;
	}

	/**
	 * Fills every field from the matching positional argument without checks, so a null argument
	 * simply makes the corresponding getter return null.
	 */
	private static AtOData create(String bind, String context, String count, String delta,
			String deltaLink, String editLink, String etag, String id, String mediaContentType, String mediaEditLink,
			String mediaEtag, String mediaReadLink, String navigationLink, String nextLink, String readLink,
			String removed, String type) {
		AtOData x = new AtOData();
		x.bind_ = bind;
		x.context_ = context;
		x.count_ = count;
		x.delta_ = delta;
		x.deltaLink_ = deltaLink;
		x.editLink_ = editLink;
		x.etag_ = etag;
		x.id_ = id;
		x.mediaContentType_ = mediaContentType;
		x.mediaEditLink_ = mediaEditLink;
		x.mediaEtag_ = mediaEtag;
		x.mediaReadLink_ = mediaReadLink;
		x.navigationLink_ = navigationLink;
		x.nextLink_ = nextLink;
		x.readLink_ = readLink;
		x.removed_ = removed;
		x.type_ = type;
		return x;
	}
}
