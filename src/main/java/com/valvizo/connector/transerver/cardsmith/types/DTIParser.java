/*
 * Turns the raw text of one data element into a typed DTIDataValue. getInstance picks a private
 * parser subclass for the element, then parse converts the string into a number, penny amount,
 * ten-digit timestamp, message type, result code or processing code, with plain strings as the
 * fallback. Each parser holds the element it was built for and stamps it onto every value it
 * returns.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import com.valvizo.extended.Price;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.TypeConstraintException;

public abstract class DTIParser<T> {

    protected DTIDataElement element;

    public DTIParser(DTIDataElement element) {
        this.element = element;
    }

    abstract DTIDataValue<?> parse(String value);

    /**
     * Specific elements are tested before data types, so MTI, RESULT_CODE and PCODE get their own
     * parsers whatever their data type; an element matching none of the checks falls through to
     * StringParser. A new parser is built on each call.
     */
    public static DTIParser<?> getInstance(DTIDataElement element) {
        DTIParser<?> parser = null;
        if (element.equals(DTIDataElement.MTI)) {
            parser = new MessageTypeParser(element);
        } else if (element.equals(DTIDataElement.RESULT_CODE)) {
            parser = new ResultCodeParser(element);
        } else if (element.equals(DTIDataElement.PCODE)) {
            parser = new ProcessingCodeParser(element);
        } else if (element.getDTIDataType() == DTIDataType.AMOUNT) {
            parser = new PriceParser(element);
        } else if (element.getDTIDataType() == DTIDataType.DATE10) {
            parser = new DateParser(element);
        } else if (element.getDTIDataType() == DTIDataType.NUMERIC) {
            parser = new NumberParser(element);
        } else {
            parser = new StringParser(element);
        }
        return parser;
    }

    private static class StringParser extends DTIParser<String> {

        public StringParser(DTIDataElement element) {
            super(element);
        }

        @Override
        public DTIDataValue<String> parse(String value) {
            return new DTIDataValue<String>(element, value);
        }
    }

    private static class NumberParser extends DTIParser<Integer> {

        public NumberParser(DTIDataElement element) {
            super(element);
        }

        @Override
        public DTIDataValue<Integer> parse(String value) {
            // Integer.valueOf ignores leading zeros, so "000125" becomes 125; non-digit text or a
            // value beyond the int range throws NumberFormatException.
            return new DTIDataValue<Integer>(element, Integer.valueOf(value));
        }
    }

    private static class PriceParser extends DTIParser<Price> {

        public PriceParser(DTIDataElement element) {
            super(element);

            if (!element.getDTIDataType().equals(DTIDataType.AMOUNT)) {
                throw new TypeConstraintException("DTI data type can only be used with a DTI Amount data type.");
            }
        }

        @Override
        public DTIDataValue<Price> parse(String value) {
            // The text is read as a whole count of pennies, so "1250" passes 1250 to
            // Price.fromPennies; non-numeric text throws NumberFormatException.
            Price price = new Price(Price.fromPennies(Integer.parseInt(value)));
            return new DTIDataValue<Price>(element, price);
        }
    }

    private static class DateParser extends DTIParser<Date> {

        public DateParser(DTIDataElement element) {
            super(element);

            if (!element.getDTIDataType().equals(DTIDataType.DATE10)) {
                throw new TypeConstraintException("DTI Datatype can only be used with a DTI DATE10 data type.");
            }
        }

        @Override
        public DTIDataValue<Date> parse(String value) {
            if (value.length() < 10) {

            }
            // Value is MMDDhhmmss; Calendar months are zero-based
            Calendar cal = new GregorianCalendar();
            // "0315143005" yields month index 2 (March), day 15, 14:30:05; substring throws for
            // text shorter than ten characters.
            cal.set(Calendar.MONTH, Integer.parseInt(value.substring(0, 2)) - 1);
            cal.set(Calendar.DATE, Integer.parseInt(value.substring(2, 4)));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value.substring(4, 6)));
            cal.set(Calendar.MINUTE, Integer.parseInt(value.substring(6, 8)));
            cal.set(Calendar.SECOND, Integer.parseInt(value.substring(8, 10)));
            // Cleared because the starting moment's milliseconds would otherwise remain in the
            // result.
            cal.set(Calendar.MILLISECOND, 0);
            return new DTIDataValue<Date>(element, cal.getTime());
        }
    }

    private static class ResultCodeParser extends DTIParser<ResultCode> {

        public ResultCodeParser(DTIDataElement element) {
            super(element);
        }

        @Override
        DTIDataValue<ResultCode> parse(String value) {
            // The raw string goes to ResultCode.findByCode unchanged, and the value holds whatever
            // that lookup returns.
            return new DTIDataValue<ResultCode>(element, ResultCode.findByCode(value));
        }
    }

    private static class MessageTypeParser extends DTIParser<MessageType> {

        public MessageTypeParser(DTIDataElement element) {
            super(element);
        }

        @Override
        public DTIDataValue<MessageType> parse(String value) {
            // "0200" parses to 200 and maps to Financial; an id with no constant leaves a null
            // value, and non-numeric text throws NumberFormatException.
            return new DTIDataValue<MessageType>(element, MessageType.findById(Integer.parseInt(value)));
        }
    }

    private static class ProcessingCodeParser extends DTIParser<ProcessingCode> {

        public ProcessingCodeParser(DTIDataElement element) {
            super(element);
        }

        @Override
        public DTIDataValue<ProcessingCode> parse(String value) {
            if (value.length() != element.getDTIDataType().getLength()) {

            }
            // The first two characters select a TransactionType and the next two become the second
            // ProcessingCode argument; for "1234" those are "12" and "34", and characters after
            // the fourth are not read.
            return new DTIDataValue<ProcessingCode>(element, new ProcessingCode(TransactionType.findByCode(value.substring(0, 2)), value.substring(2, 4)));
        }
    }
}
