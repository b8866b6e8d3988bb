/*
 * Debits an amount through CoinOp and reports the result as a JSON object. The object holds a
 * success flag and a message, plus the debited amount when the debit succeeds.
 */
package com.branevia.netzcorepay;

import com.branevia.coinop.CoinOp;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZPayCoinOp {
    
    private static final Logger log = LoggerFactory.getLogger(ZPayCoinOp.class);
    
    /**
     * Creates a new CoinOp for each call. Being synchronized, debits through one ZPayCoinOp
     * instance run one at a time. On failure totalAmount is left out, so callers should read
     * success first.
     */
    public synchronized JSONObject debitCoinOp(Double amount){
        JSONObject coinOpResponse = new JSONObject();
        
        CoinOp coinOp = new CoinOp();
        boolean success = coinOp.debit(amount);
        
        if (success){
            coinOpResponse.element("success",true);
            coinOpResponse.element("msg","Debited from CoinOp");
            coinOpResponse.element("totalAmount", amount);
            if (log.isDebugEnabled()) {
                log.info("ZPayCoinOp: Debited from CoinOp");
            }
        }else{
            coinOpResponse.element("success",false);
            coinOpResponse.element("msg","Unable to debit from CoinOp");
            if (log.isDebugEnabled()) {
                log.info("ZPayCoinOp: Unable to debit from CoinOp");
            }
        }
        
        return coinOpResponse;
    }
}
