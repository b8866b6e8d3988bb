/*
 * JAXB binding for a list of card entries. Each repeated SyncCard element is unmarshalled into its
 * own SyncCard and collected in one list, which is reached only through its getter.
 */
package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfSyncCard", propOrder = {
    "syncCard"
})
/*
<SyncCardsResult>
       <SyncCard>
         <Card>string</Card>
         <CardDate>dateTime</CardDate>
      </SyncCard>
</SyncCardsResult>
 */
public class SyncCardList {

    @XmlElement(name = "SyncCard")
    protected List<SyncCard> syncCard;

    // The list is created on first access, so callers never get null and can add entries straight
    // into the live list that gets marshalled.
    public List<SyncCard> getSyncCard() {
        if (syncCard == null) {
            syncCard = new ArrayList<SyncCard>();
        }
        return this.syncCard;
    }

}
