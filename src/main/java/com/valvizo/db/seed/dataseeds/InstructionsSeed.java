/*
 * Builds two stock instruction records in memory and inserts each one only when a lookup by its
 * key finds nothing. Running the seed again leaves existing rows untouched, including any later
 * changes to them. Each record has its own try block, so a failure on one is logged and the other
 * is still tried.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.InstructionsDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.Instructions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seeds the stock printer installation instructions (keys 1 and 2) that printer catalog entries
 * can show. Stock instructions cannot be edited or deleted by admins; missing ones are inserted.
 */
public class InstructionsSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(InstructionsSeed.class);

    /**
     * Flags every record it builds as stock; the key, name and HTML text are taken as given.
     */
    private static Instructions createInstructions(int key, String name, String text) {
        Instructions instructions = new Instructions();
        instructions.setKey(key);
        instructions.setName(name);
        instructions.setInstructions(text);
        instructions.setStock(true);
        return instructions;
    }

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        InstructionsDataBean instructionsData = new InstructionsDataBean(sqlWorkUnit);

        // Keys 1 and 2 are fixed, so an existing row under either key blocks that insert even when
        // its name or text differs from these.
        Instructions[] stock = {
            createInstructions(1, "Windows",
                "<ol><li>Download the printer installer.</li><li>Run it and follow the prompts; administrator rights may be needed.</li>"
                + "<li>Print to the new printer and release the job at a ReleaseStation or from the Web Client.</li></ol>"),
            createInstructions(2, "Mac OS",
                "<ol><li>Download the printer package.</li><li>Open it and follow the prompts to add the printer.</li>"
                + "<li>Print to the new printer and release the job at a ReleaseStation or from the Web Client.</li></ol>")
        };

        for (Instructions instructions : stock) {
            try {
                if (instructionsData.getInstructionsByKey(instructions.getKey()) == null) {
                    instructionsData.persist(instructions);
                    log.info("Stock instructions " + instructions.getName() + " seeded.");
                }
            }
            catch (Exception ex) {
                log.error("Unable to seed stock instructions " + instructions.getName() + '.', ex);
            }
        }
    }
}
