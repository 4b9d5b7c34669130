// Stand-in: the error of a consent form load (consent.FormError) of the consent service; the consent wrapper calls none of its members.
package consent;

public class FormError {
}
