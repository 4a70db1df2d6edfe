package yes.objects;

/**
 * Marks the application's objects that may be serialised (exceptions, beans).
 */
public interface YESSerializableObject extends java.io.Serializable {
}
