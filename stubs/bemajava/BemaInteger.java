package bemajava;

/**
 * Stand-in for the bemajava driver's integer output parameter (see Bematech in this folder): the
 * driver writes its answer into number.
 */
public class BemaInteger {

    public int number;

    public int getNumber() {
        return number;
    }
}
