package cn.com.evrilor.family;

import com.minerix.xiner.serializable.SerializableMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a device startActivity and setResult parcel the intent, so the screen on the other side gets its own copy of
 * the parameters as they were at that moment; under Robolectric the Intent keeps references to the sender's objects,
 * which several screens clear or change right after sending. This shadow keeps a serialized copy instead, as the
 * parcel does. Used with
 * {@code @Config(shadows = ParcelledMap.class, instrumentedPackages = "com.minerix.xiner.serializable")}.
 */
@Implements(SerializableMap.class)
public class ParcelledMap {

	@RealObject
	private SerializableMap real;

	@Implementation
	@SuppressWarnings("unchecked")
	protected void setMap(Map<String, Object> map) {
		Map<String, Object> copy = null;
		if (map != null) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject((Serializable) new HashMap<String, Object>(map));
				out.close();
				copy = (Map<String, Object>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
						.readObject();
			} catch (IOException | ClassNotFoundException e) {
				throw new IllegalStateException("parameters that a device could not parcel", e);
			}
		}
		ReflectionHelpers.setField(real, "map", copy);
	}
}
