package bemajava;

/**
 * Stand-in for the bemajava driver's string output parameter (see Bematech in this folder): the
 * driver writes its answer into buffer.
 */
public class BemaString {

    public String buffer = "";

    public String getBuffer() {
        return buffer;
    }
}
