/*
 * Wraps a list of CarType name and code pairs.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class CarTypes {

    private ArrayList<CarType> cartypes_list;

    public CarTypes(ArrayList<CarType> cartypes_list) {
        this.cartypes_list = cartypes_list;
    }

    public ArrayList<CarType> getCartypes_list() {
        return cartypes_list;
    }

    /**
     * Non-static inner class, so creating a CarType with new needs an enclosing CarTypes instance,
     * for example outer.new CarType(name, code).
     */
    public class CarType {

        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public CarType(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }
}
