// Stand-in: a loaded consent form (consent.ConsentForm) of the consent service; the consent wrapper calls none of its members.
package consent;

public class ConsentForm {
}
