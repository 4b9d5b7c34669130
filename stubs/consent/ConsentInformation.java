// Stand-in: the user's consent state (consent.ConsentInformation) of the consent service; the consent wrapper calls none of its members.
package consent;

public class ConsentInformation {
}
