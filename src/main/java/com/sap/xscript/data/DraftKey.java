/*
 * Marks an entity as a draft and fills each key property except IsActiveEntity with a generated
 * value chosen by the property's type and, for strings and binaries, its maximum length. Random
 * GUIDs serve for string, binary and GUID keys. Integer and long keys use a counter built from the
 * current month, day and time of day, forced to rise strictly for each instance. All generation
 * runs under the instance lock, which nextInt and nextLong re-enter.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.StringOperator;

class DraftKey {

	void generate(EntityValue entity)
	{
		synchronized (this) {
			entity.setDraft(true);

			EntityType entityType = entity.getEntityType();
			PropertyList keyProperties = entityType.getKeyProperties();
			int property_count = keyProperties.length();

			for (int property_index = 0; property_index < property_count; property_index++) {
				Property property = keyProperties.get(property_index);
				String name = property.getName();
				DataType type = property.getType();

				if (StringOperator.equal(name, "IsActiveEntity"))
					continue;

				switch (type.getCode()) {
				case DataType.STRING: // string
				{
					GuidValue guid = GuidValue.random();

					int maxLength = property.getMaxLength();

					// A maximum length of 0 counts as unlimited. For example, 40 or 0 gives the
					// 36-character GUID, 34 the 32-character GUID, 20 a long counter and 10 an int
					// counter.
					if (maxLength >= 36 || maxLength == 0)
						property.setString(entity, guid.toString36());
					else if (maxLength >= 32)
						property.setString(entity, guid.toString32());
					else if (maxLength >= 19)
						property.setString(entity, LongFunction.toString(this.nextLong()));
					else
						property.setString(entity, IntFunction.toString(this.nextInt()));
				}
				break;

				case DataType.BINARY: // binary
				{
					byte[] guidBytes = GuidValue.random().toBinary();
					int maxLength = property.getMaxLength();

					// For a binary key, a maximum length of 8 keeps only the first 8 of the 16
					// GUID bytes.
					if (maxLength >= 16 || maxLength == 0)
						property.setBinary(entity, guidBytes);
					else
						property.setBinary(entity, BinaryFunction.slice(guidBytes, 0, maxLength));

					break;
				}

				case DataType.INT: // int
				{
					property.setInt(entity, this.nextInt());
					break;
				}

				case DataType.LONG: // long
				{
					property.setLong(entity, this.nextLong());
					break;
				}

				case DataType.GUID_VALUE: // guid
				{
					property.setGuid(entity, GuidValue.random());
					break;
				}
				
				// Keys of any other type are left unset.
				default:
					// other types are not supported
					break;
				}
			}
		}
	}

	private int nextInt()
	{
		synchronized (this) {
			GlobalDateTime now = GlobalDateTime.now();
			// For example, month 3, day 15 at 01:00:00 gives 2000000000 + 30000000 + 1500000 +
			// 3600 = 2031503600. Calls within the same second compute the same value, so the
			// result is bumped to one past the last value issued.
			int next = 2000000000 + now.getMonth() * 10000000 + now.getDay() * 100000 + (now.getHour() * 3600 + now.getMinute() * 60 + now.getSecond());

			if (next <= lastInt_)
				next = lastInt_ + 1;

			lastInt_ = next;
			return next;
		}
	}

	private long nextLong()
	{
		synchronized (this) {
			GlobalDateTime now = GlobalDateTime.now();
			// Same layout as nextInt on a base of 9000000000000000000, with the same bump past the
			// last value.
			long next = 9000000000000000000L + now.getMonth() * 10000000L + now.getDay() * 100000L + (now.getHour() * 3600 + now.getMinute() * 60 + now.getSecond());

			if (next <= lastLong_)
				next = lastLong_ + 1;

			lastLong_ = next;
			return next;
		}
	}

	/**
	 * Last values issued. Starting at 0 lets the first computed value pass unchanged.
	 */
	private int lastInt_ = 0;
	private long lastLong_ = 0L;
}
