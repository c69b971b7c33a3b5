/*
 * Declares, as one enum, the orders in which the home list can be sorted.
 */
package document.scanner.whale.common;

/**
 * Constants shared by the screens.
 */
public class Constant
{
    /**
     * Orders of the home list: created oldest first, created newest first, name A-Z.
     */
    public enum SORT_TYPE
    {
        CREATE_UP,
        CREATE_DOWN,
        NAMEA2Z,
    }
}
