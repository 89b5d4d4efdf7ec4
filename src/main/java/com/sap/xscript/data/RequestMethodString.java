/*
 * Converts RequestMethod values to and from camel-case names. forMethod followed by parse returns
 * the same constant for every value, with UNKNOWN written as "unknown".
 */
package com.sap.xscript.data;

abstract class RequestMethodString {

	/**
	 * UNKNOWN reaches the default branch and yields "unknown"; a null method throws
	 * NullPointerException from the enum switch.
	 */
	public static String forMethod(RequestMethod method) {
		switch (method) {
		case CREATE_ENTITY:
			return "createEntity";

		case CREATE_LINK:
			return "createLink";

		case CREATE_MEDIA:
			return "createMedia";

		case DELETE_ENTITY:
			return "deleteEntity";

		case DELETE_LINK:
			return "deleteLink";

		case DELETE_STREAM:
			return "deleteStream";

		case UPDATE_ENTITY:
			return "updateEntity";

		case UPDATE_LINK:
			return "updateLink";

		case UPLOAD_MEDIA:
			return "uploadMedia";

		case UPLOAD_STREAM:
			return "uploadStream";

		case INVOKE_ACTION:
			return "invokeAction";

		default:
			return "unknown";
		}
	}

	/**
	 * Several names map to one constant: "afterCreate" and "createEntity" both give CREATE_ENTITY,
	 * and forMethod turns that back into "createEntity". Any unmatched string, including a
	 * different casing, gives UNKNOWN, while null throws NullPointerException.
	 */
	public static RequestMethod parse(String method) {
		switch (method) {
		// Aliases mapped to entity creation and update.
		case "afterCreate":
			return RequestMethod.CREATE_ENTITY; 

		case "afterUpdate":
			return RequestMethod.UPDATE_ENTITY; 

		case "createEntity":
			return RequestMethod.CREATE_ENTITY;

		case "createLink":
			return RequestMethod.CREATE_LINK;

		case "createMedia":
			return RequestMethod.CREATE_MEDIA;

		case "deleteEntity":
			return RequestMethod.DELETE_ENTITY;

		case "deleteLink":
			return RequestMethod.DELETE_LINK;

		case "deleteStream":
			return RequestMethod.DELETE_STREAM;

		case "updateEntity":
			return RequestMethod.UPDATE_ENTITY;

		case "updateLink":
			return RequestMethod.UPDATE_LINK;

		case "uploadMedia":
			return RequestMethod.UPLOAD_MEDIA;

		case "uploadStream":
			return RequestMethod.UPLOAD_STREAM;

		case "invokeAction":
			return RequestMethod.INVOKE_ACTION;
		}
		
		return RequestMethod.UNKNOWN;
	}

}
