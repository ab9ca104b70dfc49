/*
 * Empty class: it declares no fields or methods.
 */
package sy.bank.cbs.models;

public class Currency {
}
