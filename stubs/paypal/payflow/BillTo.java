/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class BillTo {
    private String firstName, lastName, street, city, state, zip, country;
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setStreet(String street) { this.street = street; }
    public void setCity(String city) { this.city = city; }
    public void setState(String state) { this.state = state; }
    public void setZip(String zip) { this.zip = zip; }
    public void setBillToCountry(String country) { this.country = country; }
}
