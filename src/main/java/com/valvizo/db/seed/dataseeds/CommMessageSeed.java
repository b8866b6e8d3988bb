/*
 * Seeds bilingual message rows for web labels, menus, dialogs, validation errors and e-mail text,
 * one row per pair of message ID and language. runSeed makes a long series of createMessage calls,
 * each message ID getting one call with language 0 and one with language 1. The calls use two
 * argument orders, and Java picks one of two private overloads from the argument types. Each call
 * builds its own CommMessageDataBean, looks up the stored row for its ID and language, and then
 * either persists a new CommMessage or rewrites and re-persists the stored one when a field
 * differs. Exceptions are caught and logged at debug level inside each call, so one failing row
 * does not stop the rows after it.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.CommMessageDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.CommMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works as an IDataSeed whose only entry point is runSeed. The only state that lasts between calls
 * is the bean field, and each createMessage call replaces it before using it.
 */
public class CommMessageSeed implements IDataSeed {
    /**
     * Used only to record, at debug level, the exceptions caught for single rows. When debug
     * logging is off, a row that fails is skipped and nothing is written to the log.
     */
    private static final Logger       log = LoggerFactory.getLogger(CommMessageSeed.class);                

    /**
     * Reassigned to a new CommMessageDataBean at the start of every createMessage call, so it
     * always refers to the bean of the row being seeded. Nothing outside the two createMessage
     * methods reads it.
     */
    private CommMessageDataBean       commMessageDataBean;


    /**
     * Has nothing to set up, because each row gets its own bean inside createMessage. The seed can
     * be created with a no-argument call and run at once.
     */
    public CommMessageSeed(){}

    /**
     * Each call looks up its own row by message ID and language, so the calls do not depend on
     * each other. Their order would matter only if two calls shared the same ID and language pair,
     * because the later call would compare against, and could overwrite, what the earlier one
     * stored.
     */
    @Override
    public void runSeed(final SqlWorkUnit sqlWorkUnit) {
        // Each createMessage call catches Exception itself, so a failure in one row is handled
        // inside that call and the calls after it still run.
        try {
                    // Calls in this form, with an int in third place, resolve to the second
                    // overload. Its order is ID, group, language, type, description, custom text,
                    // line length, use-custom flag, default text. Traced here: ID 2001, group
                    // "Web", language 0, type "LabelText", description "Description", custom text
                    // "", length 80, flag 0, default text "Description".
                    createMessage(2001,"Web",0,"LabelText","Description","",80,0,"Description");
                    // Same ID with language 1, so this is a separate row: the lookup uses the ID
                    // and the language together. Only the language and the default text differ
                    // from the call above, so changing the language-0 call leaves this row as it
                    // is.
                    createMessage(2001,"Web",1,"LabelText","Description","",80,0,"La description");

                    // Traced: ID 2002, group "Web", language 0, type "LabelText", description
                    // "CardNumber", length 11, default text "Card Number". The custom text is the
                    // empty string and the use-custom flag is 0, as in every call of this block.
                    createMessage(2002,"Web",0,"LabelText","CardNumber","",11,0,"Card Number");
                    // Line length is set per row and can differ between the two languages of one
                    // ID: 11 in the call above, 18 here. The seed stores it as given and never
                    // checks any text against it.
                    createMessage(2002,"Web",1,"LabelText","CardNumber","",18,0,"Numéro de carte");

                    createMessage(2003,"Web",0,"LabelText","DoorAccess","",20,0,"Door Access");
                    createMessage(2003,"Web",1,"LabelText","DoorAccess","",20,0,"Accès aux portes");

                    // The type argument changes from "LabelText" to "NavigationMenu" here. Type is
                    // one of the compared fields, so if it is changed in this call, the next run
                    // rewrites this row's type rather than adding a row; the lookup ignores type.
                    createMessage(2004,"Web",0,"NavigationMenu","AccountSummary","",16,0,"Account summary");
                    createMessage(2004,"Web",1,"NavigationMenu","AccountSummary","",16,0,"Sommaire du Compte");

                    // The description "ExternalLink1" is compared with equals on each run.
                    // Renaming it here makes the stored row differ, and the next run overwrites
                    // the row found by ID 2009 and language 0 instead of inserting a new one.
                    createMessage(2009,"Web",0,"NavigationMenu","ExternalLink1","",20,0,"Contact Us");
                    createMessage(2009,"Web",1,"NavigationMenu","ExternalLink1","",20,0,"Contactez nous");

                    createMessage(2010,"Web",0,"NavigationMenu","ExternalLink2","",20,0,"Privacy");
                    createMessage(2010,"Web",1,"NavigationMenu","ExternalLink2","",20,0,"Intimité");

                    createMessage(2012,"Web",0,"NavigationMenu","MealPlans","",20,0,"Meal Plans");
                    createMessage(2012,"Web",1,"NavigationMenu","MealPlans","",20,0,"Forfait alimentaire");

                    // Group "Web" sits in the second position of this overload, and in the seventh
                    // position of the other one. Moving a call from one form to the other without
                    // reordering the arguments selects the other overload only when the argument
                    // types change as well.
                    createMessage(2022,"Web",0,"SettingsMenu","Email","",20,0,"Email Address");
                    createMessage(2022,"Web",1,"SettingsMenu","Email","",20,0,"Adresse courriel");

                    createMessage(2023,"Web",0,"SettingsMenu","PIN","",20,0,"Change your PIN");
                    createMessage(2023,"Web",1,"SettingsMenu","PIN","",20,0,"Modifer votre NIP");

                    createMessage(2024,"Web",0,"SettingsMenu","Credentials","",20,0,"Manage Credentials");
                    createMessage(2024,"Web",1,"SettingsMenu","Credentials","",20,0,"Gérer les informations d'identification");

                    // Long sentences are stored whole. The 20 passed as line length is never
                    // compared with the length of the text anywhere in this seed.
                    createMessage(2029,"Web",0,"DialogMessage","LoginFailed","",20,0,"You are not registered in the commerce database, please see the card office.");
                    createMessage(2029,"Web",1,"DialogMessage","LoginFailed","",20,0,"Vous n'êtes pas inscrit dans la base de données du commerce, veuillez vous adresser au bureau des cartes.");

                    createMessage(2030,"Web",0,"DialogMessage","CookieEnable","",20,0,"To proceed you need to enable cookies in your browser.");
                    createMessage(2030,"Web",1,"DialogMessage","CookieEnable","",20,0,"Pour continuer, vous devez activer les cookies dans votre navigateur.");

                    createMessage(2031,"Web",0,"ButtonText","AutoTopup","",20,0,"Auto Top-up");
                    createMessage(2031,"Web",1,"ButtonText","AutoTopup","",20,0,"Recharge automatique");

                    createMessage(2038,"Web",0,"ButtonText","Cancel","",20,0,"Cancel");
                    createMessage(2038,"Web",1,"ButtonText","Cancel","",20,0,"Annuler");

                    createMessage(2039,"Web",0,"ButtonText","Apply","",20,0,"Apply");
                    createMessage(2039,"Web",1,"ButtonText","Apply","",20,0,"Appliquer");

                    createMessage(2040,"Web",0,"ButtonText","Back","",20,0,"Back");
                    createMessage(2040,"Web",1,"ButtonText","Back","",20,0,"Retour");

                    createMessage(2041,"Web",0,"ButtonText","Next","",20,0,"Next");
                    createMessage(2041,"Web",1,"ButtonText","Next","",20,0,"Suivant");

                    createMessage(2049,"Web",0,"LabelText","To","",20,0,"To:");
                    createMessage(2049,"Web",1,"LabelText","To","",20,0,"À:");

                    createMessage(2050,"Web",0,"LabelText","CC","",20,0,"CC:");
                    createMessage(2050,"Web",1,"LabelText","CC","",20,0,"CC:");

                    createMessage(2051,"Web",0,"LabelText","Comments","",20,0,"Comments:");
                    createMessage(2051,"Web",1,"LabelText","Comments","",20,0,"Commentaires:");

                    createMessage(2083,"Web",0,"Email","SuspendSubject","",20,0,"Card Suspension");
                    createMessage(2083,"Web",1,"Email","SuspendSubject","",20,0,"Suspension de carte");

                    // The placeholders {0}, {1} and {2} are stored as literal text. The seed
                    // neither parses nor counts them, so the two language rows can use them in
                    // different orders without any check here.
                    createMessage(2084,"Web",0,"Email","SuspendBody","",20,0,"Card Number {0} has been suspended on {1} by the client {2}.");
                    createMessage(2084,"Web",1,"Email","SuspendBody","",20,0,"Le numéro de carte {0} a été suspendu le {1} par l'utilisateur {2}.");

                    // The type here is the empty string. It is compared with equals on each run,
                    // so a stored empty type counts as unchanged. A stored null type would make
                    // equals throw; createMessage catches that and skips the row.
                    createMessage(2092,"Web",0,"","BuyAccountFunds","",20,0,"Buy using Account Funds");
                    createMessage(2092,"Web",1,"","BuyAccountFunds","",20,0,"Acheter en utilisant les fonds du compte");

                    createMessage(2108,"Web",0,"FormValidation","PINLength","",20,0,"Pin must be between {0} and {1} digits in length.");
                    createMessage(2108,"Web",1,"FormValidation","PINLength","",20,0,"Nip doit être entre {0} et {1} chiffres dans la longueur");

                    createMessage(2110,"Web",0,"FormValidation","PINMatch","",20,0,"The PINs you typed do not match");
                    createMessage(2110,"Web",1,"FormValidation","PINMatch","",20,0,"Les NIPs que vous n'avez pas tapée égalent");

                    createMessage(2111,"Web",0,"FormValidation","PINNumeric","",20,0,"PIN must be numeric");
                    createMessage(2111,"Web",1,"FormValidation","PINNumeric","",20,0,"NIP doit être numérique");

                    createMessage(2112,"Web",0,"LabelText","Success","",20,0,"update succeeded");
                    createMessage(2112,"Web",1,"LabelText","Success","",20,0,"mise à jour réussie");

                    createMessage(2113,"Web",0,"LabelText","Fail","",20,0,"update failed");
                    createMessage(2113,"Web",1,"LabelText","Fail","",20,0,"mise à jour a échoué");

                    createMessage(2145,"Web",0,"Registration","Register","",20,0,"Register");
                    // The ID numbers are not contiguous: 2108 is followed by 2110. Each call only
                    // looks up and writes its own ID, so gaps and ordering have no effect on other
                    // rows.
                    createMessage(2145,"Web",1,"Registration","Register","",20,0,"S'inscrire");

                    createMessage(2146,"Web",0,"Registration","Username","",20,0,"Registration Username");
                    createMessage(2146,"Web",1,"Registration","Username","",20,0,"Inscription Nom d'utilisateur");

                    createMessage(2147,"Web",0,"Registration","Password","",20,0,"Registration Password");
                    createMessage(2147,"Web",1,"Registration","Password","",20,0,"Mot de passe d'enregistrement");

                    createMessage(2149,"Web",0,"Login","FailureText","",20,0,"Login failed for {0}");
                    createMessage(2149,"Web",1,"Login","FailureText","",20,0,"La connexion a échoué pour {0}");

                    createMessage(2170,"Web",0,"Registration","Message","",20,0,"By clicking Register, you are authorizing the use of your meal plan for mobile ordering through your app.");
                    createMessage(2170,"Web",1,"Registration","Message","",20,0,"En cliquant sur Enregistrer, vous autorisez l'utilisation de votre plan de repas pour la commande mobile via votre application.");
					
					createMessage(2180,"Web",0, "LabelText", "AutoTopupBannerTop", "", 20, 0, "Whenever your balance drops to the threshold amount, Auto Top-up automatically loads the topup amount into your account." );
					createMessage(2180,"Web",1, "LabelText", "AutoTopupBannerTop", "", 20, 0, "Chaque fois que votre solde tombe au seuil, la recharge automatique charge automatiquement le montant de la recharge dans votre compte." );

					createMessage(2181,"Web",0, "LabelText", "AutoTopupBannerBottom", "", 20, 0, "You will be redirected to our secure payment page to enter your credit card details." );
					createMessage(2181,"Web",1, "LabelText", "AutoTopupBannerBottom", "", 20, 0, "Vous serez redirigé vers notre page de paiement sécurisé pour saisir les informations de votre carte de crédit." );

					createMessage(2182,"Web",0, "LabelText", "AutoTopupLowBalance", "", 20, 0, "Load when balance drops to" );
					createMessage(2182,"Web",1, "LabelText", "AutoTopupLowBalance", "", 20, 0, "Charge lorsque l'équilibre tombe à" );
					
					createMessage(2183,"Web",0, "LabelText", "AutoTopupAmount", "", 20, 0, "Top-up Amount" );
					createMessage(2183,"Web",1, "LabelText", "AutoTopupAmount", "", 20, 0, "Montant complémentaire" );

					createMessage(2184,"Web",0, "LabelText", "AutoTopupMax", "", 20, 0, "Max Limit Per Month" );
					createMessage(2184,"Web",1, "LabelText", "AutoTopupMax", "", 20, 0, "Limite maximale par mois" );

					// Both language rows can carry the same text. They are still two stored rows
					// because the language value differs, and each is compared and updated on its
					// own.
					createMessage(2185,"Web",0, "InputPlaceHolder", "AutoTopupMax", "", 20, 0, "(Max {0}) {1}" );
					createMessage(2185,"Web",1, "InputPlaceHolder", "AutoTopupMax", "", 20, 0, "(Max {0}) {1}" );

					createMessage(2186,"Web",0, "InputPlaceHolder", "Cc", "", 20, 0, "Will be notified for each Top-up." );
					createMessage(2186,"Web",1, "InputPlaceHolder", "Cc", "", 20, 0, "Sera notifié pour chaque recharge." );
					
					
					// The literal "{0:c}" is stored unchanged. The seed does not interpret the
					// part after the colon.
					createMessage(2195,"Web",0, "FormValidation", "AccountMaxLimit", "", 20, 0, "Account Max limit exceeded ({0:c})" );
					createMessage(2195,"Web",1, "FormValidation", "AccountMaxLimit", "", 20, 0, "Compte max limite dépassé ({0:c})" );
					
					createMessage(2196,"Web",0, "FormValidation", "AccountPeriodLimit", "", 20, 0, "Account Period limit exceeded ({0:c})" );
					createMessage(2196,"Web",1, "FormValidation", "AccountPeriodLimit", "", 20, 0, "Limite de la période du compte dépassée ({0:c})" );

					createMessage(2197,"Web",0, "FormValidation", "AccountPeriodCount", "", 20, 0, "Account Period count exceeded ({0})" );
					// Last call in the second-overload form. The calls below pass a String in
					// third place, which resolves to the other overload.
					createMessage(2197,"Web",1, "FormValidation", "AccountPeriodCount", "", 20, 0, "Compte période dépassé ({0})" );	

                    // First overload form: ID, default text, custom text, line length, use-custom
                    // flag, language, group, type, description. Traced here: ID 2000, the full
                    // sentence as default text, custom text "", length 86, flag 0, language 0,
                    // group "Web", type "", and a shorter form of the sentence as description.
                    createMessage(2000,"This site chose VeriSign SSL for secure e-commerce and confidential communications.","",86,0,0,"Web","","This site chose VeriSign SSL for secure e-commerce");
                    // The description can be a cut-down form of the default text. The two are
                    // separate fields, and each is compared on its own, so editing only one of
                    // them is enough to make the next run rewrite this row.
                    createMessage(2000,"Ce site a choisi VeriSign SSL pour le commerce électronique sécurisé et communications confidentielles","",86,0,1,"Web","","Ce site a choisi VeriSign SSL pour le commerce éle");

                    // Traced: default text "Welcome,", length 7, language 0, group "Web", empty
                    // type, description "Welcome,". In this block the language is the sixth
                    // argument, not the third.
                    createMessage(2005,"Welcome,","",7,0,0,"Web","","Welcome,");
                    createMessage(2005,"Bienvenue,","",9,0,1,"Web","","Bienvenue,");

                    createMessage(2006,"Account balance/s:","",18,0,0,"Web","","Account balance/s:");
                    // Line lengths can differ inside one pair: 18 for the language-0 row above and
                    // 20 here. Each is stored and compared for its own row only.
                    createMessage(2006,"Solde(s) du/des compte(s):","",20,0,1,"Web","","Solde(s) du/des compte(s):");

                    createMessage(2007,"Account name","",20,0,0,"Web","","Account name");
                    createMessage(2007,"Nom du compte","",20,0,1,"Web","","Nom du compte");

                    createMessage(2008,"Balance","",20,0,0,"Web","","Balance");
                    createMessage(2008,"Solde","",5,0,1,"Web","","Solde");

                    createMessage(2011,"Client plan/s:","",20,0,0,"Web","","Client plan/s:");
                    createMessage(2011,"Forfait(s) du client:","",20,0,1,"Web","","Forfait(s) du client:");

                    createMessage(2013,"Initial","",20,0,0,"Web","","Initial");
                    createMessage(2013,"Initiale","",20,0,1,"Web","","Initiale");

                    createMessage(2014,"Used","",20,0,0,"Web","","Used");
                    createMessage(2014,"Utilisé","",20,0,1,"Web","","Utilisé");

                    createMessage(2015,"Available","",20,0,0,"Web","","Available");
                    createMessage(2015,"Disponible","",20,0,1,"Web","","Disponible");

                    createMessage(2016,"Expiry date","",20,0,0,"Web","","Expiry date");
                    createMessage(2016,"Date d'expiration","",20,0,1,"Web","","Date d'expiration");

                    createMessage(2017,"Transaction history","",20,0,0,"Web","","Transaction history");
                    createMessage(2017,"Historique des Transactions","",20,0,1,"Web","","Historique des Transactions");

                    createMessage(2018,"Transaction Date","",20,0,0,"Web","","Transaction Date");
                    createMessage(2018,"Date de la transaction","",20,0,1,"Web","","Date de la transaction");

                    //NAVIGATION

                    createMessage(2020,"My Settings","",20,0,0,"Web","Navigation","My Settings");
                    // Unlike the calls around it, which pass an empty type, this pair passes
                    // "Navigation". Because type is among the compared fields, a run with another
                    // type rewrites these rows in place.
                    createMessage(2020,"Mes paramètres","",20,0,1,"Web","Navigation","Mes paramètres");

                    createMessage(2025,"Your e-mail address","",20,0,0,"Web","","Your e-mail address");
                    createMessage(2025,"Votre adresse courriel","",20,0,1,"Web","","Votre adresse courriel");

                    createMessage(2026,"Update","",20,0,0,"Web","","Update");
                    createMessage(2026,"Mise à jour","",20,0,1,"Web","","Mise à jour");

                    createMessage(2027,"Add funds","",20,0,0,"Web","","Add funds");
                    createMessage(2027,"Ajouter des fonds","",20,0,1,"Web","","Ajouter des fonds");

                    createMessage(2028,"Select account:","",20,0,0,"Web","","Select account:");
                    createMessage(2028,"Sélectionner le compte:","",20,0,1,"Web","","Sélectionner le compte:");

                    createMessage(2042,"Verify your account and the amount to add before proceeding.","",20,0,0,"Web","","Verify your account and the amount to add before proceeding.");
                    createMessage(2042,"Vérifiez votre compte et le montant à ajouter avant de continuer.","",20,0,1,"Web","","Vérifiez votre compte et le montant à ajouter avant de continuer.");

                    createMessage(2053,"Confirm","",20,0,0,"Web","","Confirm");
                    createMessage(2053,"Confirmer","",20,0,1,"Web","","Confirmer");

                    createMessage(2054,"Current meal plans","",20,0,0,"Web","","Current meal plans");
                    createMessage(2054,"Forfait alimentaire actuel","",20,0,1,"Web","","Forfait alimentaire actuel");

                    createMessage(2056,"Select","",20,0,0,"Web","","Select");
                    createMessage(2056,"Sélectionnez","",20,0,1,"Web","","Sélectionnez");

                    createMessage(2058,"Terms & Conditions","",20,0,0,"Web","","Terms & Conditions");
                    createMessage(2058,"Modalités","",20,0,1,"Web","","Modalités");

                    createMessage(2059,"Parents","",20,0,0,"Web","","Parents");
                    createMessage(2059,"Parents","",20,0,1,"Web","","Parents");

                    // The description is a fixed-length start of the default text. Both are stored
                    // as given, and each is compared separately on the next run.
                    createMessage(2060,"To add funds, enter the student number (provided by student), and enter the students last name and press ","",20,0,0,"Web","","To add funds, enter the student number (provided b");
                    createMessage(2060,"Pour ajouter des fonds, entrez le numéro d'étudiant (fournie par élève) et entrez la date de naissance de l'étudiants et sélectionnez Allez","",20,0,1,"Web","","Pour ajouter des fonds, entrez le numéro d'étudian");

                    createMessage(2061,"Student number","",14,0,0,"Web","","Student number");
                    // The default text and the description end in a space. This overload compares
                    // stored custom, default and description text with the trimmed arguments, but
                    // passes the untrimmed arguments to the setters. So the comparison uses
                    // "Numéro d’étudiant", while setDefaultMessage receives the value with the
                    // trailing space.
                    createMessage(2061,"Numéro d’étudiant ","",16,0,1,"Web","","Numéro d’étudiant ");

                    createMessage(2063,"Students","",20,0,0,"Web","","Students");
                    createMessage(2063,"Étudiants","",20,0,1,"Web","","Étudiants");

                    createMessage(2064,"Enter your student number and your Zone password, and press ","",20,0,0,"Web","","Enter your student number and your Zone password, ");
                    createMessage(2064,"Entrez votre numéro d'étudiant et votre mot de passe MyCampus et appuyez sur Allez","",20,0,1,"Web","","Entrez votre numéro d'étudiant et votre mot de pas");

                    createMessage(2065,"Password","",20,0,0,"Web","","Password");
                    createMessage(2065,"Mot de passe","",20,0,1,"Web","","Mot de passe");

                    createMessage(2066,"Visitors","",20,0,0,"Web","","Visitors");
                    createMessage(2066,"Visiteurs","",20,0,1,"Web","","Visiteurs");

                    createMessage(2067,"Enter visitor card number and PIN, and press ","",20,0,0,"Web","","Enter visitor card number and PIN, and press ");
                    createMessage(2067,"Entrez le numéro de la carte visiteur et le NIP ensuite appuyez sur Allez","",20,0,1,"Web","","Entrez le numéro de la carte visiteur et le NIP en");

                    createMessage(2068,"Card Number","",20,0,0,"Web","","Card Number");
                    createMessage(2068,"Numéro de carte","",20,0,1,"Web","","Numéro de carte");

                    createMessage(2069,"*PIN","",20,0,0,"Web","","*PIN");
                    createMessage(2069,"*NIP","",20,0,1,"Web","","*NIP");

                    createMessage(2070,"*PIN # is the last 4 digits located at the back of the visitor card.","",20,0,0,"Web","","*PIN # is the last 4 digits located at the back of");
                    createMessage(2070,"* Le Nº du NIP est les 4 dernièrs chiffres à l’endos de la carte visiteur.","",20,0,1,"Web","","* Le Nº du NIP est les 4 dernièrs chiffres à l’end");

                    createMessage(2071,"Last Name","",9,0,0,"Web","","Last Name");
                    createMessage(2071,"Dernier Nom","",11,0,1,"Web","","Dernier Nom");

                    createMessage(2072,"Add Money","",20,0,0,"Web","","Add Money");
                    createMessage(2072,"Ajouter de Ll'argent","",20,0,1,"Web","","Ajouter de Ll'argent");

                    createMessage(2073,"Selected plan already purchased.","",20,0,0,"Web","","Selected plan already purchased.");
                    createMessage(2073,"Le plan sélectionné a déjà été acheté.","",20,0,1,"Web","","Le plan sélectionné a déjà été acheté.");

                    createMessage(2074,"LOGIN","",20,0,0,"Web","","LOGIN");
                    createMessage(2074,"S'IDENTIFIER","",20,0,1,"Web","","S'IDENTIFIER");

                    createMessage(2075,"Plan is not purchased.","",20,0,0,"Web","","Plan is not purchased.");
                    createMessage(2075,"Ne pas planifier est acheté","",20,0,1,"Web","","Ne pas planifier est acheté");

                    createMessage(2076,"Update e-mail address","",20,0,0,"Web","","Update e-mail address");
                    createMessage(2076,"Mise à jour de l'adresse courriel","",20,0,1,"Web","","Mise à jour de l'adresse courriel");

                    createMessage(2077,"Language preference","",20,0,0,"Web","","Language preference");
                    createMessage(2077,"Préférence de langue","",20,0,1,"Web","","Préférence de langue");

                    createMessage(2078,"Current PIN:","",20,0,0,"Web","","Current PIN:");
                    createMessage(2078,"Courant NIP: ","",20,0,1,"Web","","Courant NIP: ");

                    createMessage(2079,"Change","",20,0,0,"Web","","Change");
                    createMessage(2079,"Changement","",20,0,1,"Web","","Changement");

                    createMessage(2080,"New PIN:","",20,0,0,"Web","","New PIN:");
                    createMessage(2080,"Nouveau NIP:","",20,0,1,"Web","","Nouveau NIP:");

                    createMessage(2081,"Confirm New PIN:","",20,0,0,"Web","","Confirm New PIN:");
                    createMessage(2081,"Confirmer Nouveau NIP:","",20,0,1,"Web","","Confirmer Nouveau NIP:");

                    createMessage(2082,"Please click Confirm to suspend card","",20,0,0,"Web","","Please click Confirm to suspend card");
                    createMessage(2082,"S'il vous plaît le clic Confirme pour suspendre la carte","",20,0,1,"Web","","S'il vous plaît le clic Confirme pour suspendre la");

                    createMessage(2087,"(confirmation will be sent to this e-mail)","",20,0,0,"Web","","(confirmation will be sent to this e-mail)");
                    createMessage(2087,"(la confirmation sera envoyée à cet e-mail)","",20,0,1,"Web","","(la confirmation sera envoyée à cet e-mail)");

                    createMessage(2088,"(additional e-mail address)","",20,0,0,"Web","","(additional e-mail address)");
                    createMessage(2088,"(adresse électronique supplémentaire)","",20,0,1,"Web","","(adresse électronique supplémentaire)");

                    createMessage(2089,"(appended to the confirmation e-mail)","",20,0,0,"Web","","(appended to the confirmation e-mail)");
                    createMessage(2089,"(a ajouté à l'e-mail de confirmation)","",20,0,1,"Web","","(a ajouté à l'e-mail de confirmation)");

                    createMessage(2090,"Funds Out","",20,0,0,"Web","","Funds Out");
                    createMessage(2090,"Les fonds Hors","",20,0,1,"Web","","Les fonds Hors");

                    createMessage(2091,"Funds In","",20,0,0,"Web","","Funds In");
                    createMessage(2091,"Les fonds En","",20,0,1,"Web","","Les fonds En");

                    createMessage(2094,"Amount to Add","",20,0,0,"Web","","Amount to Add");
                    createMessage(2094,"Revenir à Ajouter","",20,0,1,"Web","","Revenir à Ajouter");

                    // Identical text for both languages, placeholders included. The two rows are
                    // stored and updated independently.
                    createMessage(2096,"(Min {0}, Max {1}) {2}","",20,0,0,"Web","","(Min {0}, Max {1}) {2}");
                    createMessage(2096,"(Min {0}, Max {1}) {2}","",20,0,1,"Web","","(Min {0}, Max {1}) {2}");

                    createMessage(2102,"Transaction Details","",20,0,0,"Web","","Transaction Details");
                    createMessage(2102,"La transaction Détaille","",20,0,1,"Web","","La transaction Détaille");

                    createMessage(2103,"Add More","",20,0,0,"Web","","Add More");
                    createMessage(2103,"Plus Ajouter","",20,0,1,"Web","","Plus Ajouter");

                    createMessage(2104,"Print","",20,0,0,"Web","","Print");
                    createMessage(2104,"Imprimer","",20,0,1,"Web","","Imprimer");

                    createMessage(2116,"Failed to send a confirmation e-mail to {0}","",20,0,0,"Web","","Failed to send a confirmation e-mail to {0}");
                    createMessage(2116,"Raté pour envoyer un e-mail de confirmation à {0}","",20,0,1,"Web","","Raté pour envoyer un e-mail de confirmation à {0}");

                    createMessage(2120,"A confirmation e-mail was sent to {0}","",20,0,0,"Web","","A confirmation e-mail was sent to {0}");
                    createMessage(2120,"Un e-mail de confirmation a été envoyé à {0}","",20,0,1,"Web","","Un e-mail de confirmation a été envoyé à {0}");

                    // The default text holds {1} where the description holds {1:c}. The seed does
                    // not relate the two fields, so they can hold different placeholder forms.
                    createMessage(2123,"Plan {0} has been purchased. Plan price is {1}.","",20,0,0,"Web","","Plan {0} has been purchased. Plan price is {1:c}.");
                    createMessage(2123,"Plan {0} a été acheté. Le prix du plan est {1}.","",20,0,1,"Web","","Plan {0} a été acheté. Le prix du plan est {1:c}.");

                    createMessage(2132,"Start Date","",20,0,0,"Web","","Start Date");
                    createMessage(2132,"Commencer la Date","",20,0,1,"Web","","Commencer la Date");

                    createMessage(2133,"End Date","",20,0,0,"Web","","End Date");
                    createMessage(2133,"Terminer la Date","",20,0,1,"Web","","Terminer la Date");

                    createMessage(2134,"Price","",20,0,0,"Web","","Price");
                    createMessage(2134,"Prix","",20,0,1,"Web","","Prix");

                    createMessage(2137,"In order to learn more about INTERAC® Online,  to","",20,0,0,"Web","","In order to");
                    createMessage(2137,"Pour plus apprendre de INTERAC_MD en ligne, aller à","",20,0,1,"Web","","Pour plus apprendre de");

                    // The default text has no placeholder, while the description ends in {0}. Both
                    // are stored exactly as passed.
                    createMessage(2138,"There are no transactions for","",20,0,0,"Web","","There are no transactions for {0}");
                    createMessage(2138,"Il n'y a pas de transaction pour","",20,0,1,"Web","","Il n'y a pas de transaction pour {0}");

                    createMessage(2150,"Card is suspended","",20,0,0,"Web","","Card is suspended");
                    createMessage(2150,"La carte est suspendue","",20,0,1,"Web","","La carte est suspendue");

                    createMessage(2151,"Unknown Error","",20,0,0,"Web","","Unknown Error");
                    createMessage(2151,"Erreur inconnue","",20,0,1,"Web","","Erreur inconnue");

                    createMessage(2154,"I accept these terms and conditions","",20,0,0,"Web","","I accept these terms and conditions");
                    createMessage(2154,"J'accepte ces conditions générales","",20,0,1,"Web","","J'accepte ces conditions générales");

                    createMessage(2155,"Accept","",20,0,0,"Web","","Accept");
                    createMessage(2155,"Accepter","",20,0,1,"Web","","Accepter");

                    createMessage(2156,"Buy","",20,0,0,"Web","","Buy");
                    createMessage(2156,"Acheter","",20,0,1,"Web","","Achater");

                    createMessage(2157,"Logout","",20,0,0,"Web","","Logout");
                    createMessage(2157,"Sortir","",6,0,1,"Web","","Sortie");

                    createMessage(2158,"Allow Communication by Email","",19,0,0,"Web","","Allow Communication by Email");
                    createMessage(2158,"Permettre Communication par Courriel","",20,0,1,"Web","","Permettre Communication par Courriel");

                    createMessage(2159,"Clients","",20,0,0,"Web","","Clients");
                    createMessage(2159,"Clients","",20,0,1,"Web","","Clients");

                    createMessage(2160,"Enter Client ID and PIN, and press ","",20,0,0,"Web","","Enter Client ID and PIN, and press ");
                    createMessage(2160,"Entrer ID de Client et l'EPINGLE, et appuyez sur Allez","",20,0,1,"Web","","Entrer ID de ");

                    createMessage(2161,"Client ID","",20,0,0,"Web","","Client ID");
                    createMessage(2161,"Client ID","",20,0,1,"Web","","Client ID");

                    createMessage(2162,"Client Password","",20,0,0,"Web","","Client Password");
                    createMessage(2162,"Client PIN","",20,0,1,"Web","","Client Pin");

                    createMessage(2163,"Student","",20,0,0,"Web","","Student");
                    createMessage(2163,"Étudiant","",20,0,1,"Web","","Étudiant");

                    createMessage(2164,"New Password","",20,0,0,"Web","","New Password");
                    createMessage(2164,"nouveau mot de passe","",20,0,1,"Web","","nouveau mot de passe");

                    createMessage(2165,"New Password Confirm","",20,0,0,"Web","","New Password Confirm");
                    createMessage(2165,"Nouveau mot de passe Confirmer","",20,0,1,"Web","","Nouveau mot de passe Confirmer");

                    createMessage(2166,"PIN must contain upper and lower case","",20,0,0,"Web","","PIN must contain upper and lower case");
                    createMessage(2166,"PIN doit contenir majuscules et minuscules","",20,0,1,"Web","","PIN doit contenir majuscules et minuscules");

                    createMessage(2167,"PIN must contain number","",20,0,0,"Web","","PIN must contain number");
                    createMessage(2167,"PIN doit contenir le numéro","",20,0,1,"Web","","PIN doit contenir le numéro");

                    createMessage(2168,"PIN must contain special character","",20,0,0,"Web","","PIN must contain special character");
                    createMessage(2168,"PIN doit contenir des caractères spéciaux","",20,0,1,"Web","","PIN doit contenir des caractères spéciaux");

                    createMessage(2169,"Card is locked out","",20,0,0,"Web","","Card is locked out");
                    createMessage(2169,"La carte est verrouillée sur","",20,0,1,"Web","","La carte est verrouillée sur");

                    // The default text and the description hold different wording in this pair.
                    // Changing either one makes the next comparison fail for this row, and the row
                    // is rewritten.
                    createMessage(2171,"Student Username","",6,0,0,"Web","","This is your student number.");
                    createMessage(2171,"Nom d'utilisateur de l'étudiant","",6,0,1,"Web","","Ceci est votre numéro d'étudiant.");

                    createMessage(2172,"Student Password","",7,0,0,"Web","","This is your student password.");
                    createMessage(2172,"Mot de passe étudiant","",7,0,1,"Web","","Ceci est votre numéro d'étudiant.");

                    createMessage(2173,"Parent Username","",7,0,0,"Web","","Parent Username");
                    createMessage(2173,"Nom d'utilisateur parent","",7,0,1,"Web","","Nom d'utilisateur parent");

                    createMessage(2174,"Parent Password","",7,0,0,"Web","","Parent Password");
                    createMessage(2174,"Mot de passe parent","",7,0,1,"Web","","Mot de passe parent");

                    createMessage(2175,"Staff Username","",7,0,0,"Web","","Staff Username");
                    createMessage(2175,"Nom d'utilisateur du personnel","",7,0,1,"Web","","Nom d'utilisateur du personnel");

                    createMessage(2176,"Staff Password","",7,0,0,"Web","","Staff Password");
                    createMessage(2176,"Mot de passe personnel","",7,0,1,"Web","","Mot de passe personnel");

                    createMessage(2177,"Guest Username","",7,0,0,"Web","","Guest Username");
                    createMessage(2177,"Nom d'utilisateur invité","",7,0,1,"Web","","Nom d'utilisateur invité");

                    createMessage(2178,"Guest Password","",7,0,0,"Web","","Guest Password");
                    createMessage(2178,"Mot de passe invité","",7,0,1,"Web","","Mot de passe invité");

					createMessage(2198,"Are you sure you want to log out?","",7,0,0,"Web","","Are you sure you want to log out?");
                    createMessage(2198,"Êtes-vous sûr de vouloir vous déconnecter?","",7,0,1,"Web","","Êtes-vous sûr de vouloir vous déconnecter?");

                    createMessage(2200,"Guests","",6,0,0,"Web","","Guests");
                    createMessage(2200,"Vous","",4,0,1,"Web","","Vous");

                    createMessage(2201,"Staff","",5,0,0,"Web","","Staff");
                    createMessage(2201,"Personnel","",9,0,1,"Web","","Personnel");

					// The default text mixes the placeholders {0:c} and {1} with a literal percent
					// sign. The description keeps only the opening words. Neither value is checked
					// here.
					createMessage(2202,"If you deposit {0:c} or more, you get {1}% bonus.","",20,0,0,"Web","","If you deposit ");
					createMessage(2202,"French deposit","",20,0,1,"Web","","French deposit");

					createMessage(2203,"Quick Select:","",20,0,0,"Web","","Quick Select:");
					createMessage(2203,"Sélection rapide","",20,0,1,"Web","","Sélection rapide");

					createMessage(2204,"Display Card","",20,0,0,"Web","","Display Card");
					createMessage(2204,"Carte de Présentoir","",20,0,1,"Web","","Carte de Présentoir");

					createMessage(2205,"Pay Fines","",20,0,0,"Web","","Pay Fines");
					createMessage(2205,"Amendes payantes","",20,0,1,"Web","","Amendes payantes");

					createMessage(2206,"netZcore Purchase","",20,0,0,"Web","","netZcore Purchase");
					createMessage(2206,"Achat netZcore","",20,0,1,"Web","","Achat netZcore");

					createMessage(2207,"Exclusive to Acme Cardware Fast. Simple. Efficient.","",49,0,0,"Web","","Exclusive to Acme Cardware Fast. Simple. Efficient.");
					createMessage(2207,"Exclusive aux  Acme Cardware rapide. Simple. Efficace.","",52,0,1,"Web","","Exclusive aux  Acme Cardware rapide. Simple. Efficace.");

					createMessage(2208,"Enter your registered email address or card number","",20,0,0,"Web","","Enter your registered email");
					createMessage(2208,"Entrez votre adresse email enregistrée ou numéro de carte","",20,0,1,"Web","","Entrez votre adresse email");

					createMessage(2209,"Forgot Pin?","",20,0,0,"Web","","Forgot Pin");
					createMessage(2209,"Pin Oublié?","",20,0,1,"Web","","Pin Oublié");

					createMessage(2210,"Reset link sent. Please check your email for the link.","",20,0,0,"Web","","Reset link sent");
					createMessage(2210,"Réinitialiser le lien envoyé. S'il vous plaît vérifier votre e-mail pour le lien.","",20,0,1,"Web","","Réinitialiser le lien envoyé");

					createMessage(2211,"Reset link could not be send.","",20,0,0,"Web","","Reset link could not be send");
					createMessage(2211,"Réinitialiser le lien ne pouvait pas envoyer.","",20,0,1,"Web","","Réinitialiser le lien ne pouvait pas envoyer");

					createMessage(2212,"Client not found. Please contact your administrator.","",20,0,0,"Web","","Email not found");
					createMessage(2212,"Client ne se trouve pas. S'il vous plaît contacter votre administrateur.","",20,0,1,"Web","","Envoyer introuvable");

					createMessage(2213,"To reset your pin please select the provided link :","",20,0,0,"Web","","To reset your pin");
					createMessage(2213,"Pour réinitialiser votre NIP s'il vous plaît cliquer sur le lien fourni :","",20,0,1,"Web","","Pour réinitialiser votre NIP");

					createMessage(2214,"Reset Pin","",20,0,0,"Web","","Reset Pin");
					createMessage(2214,"Réinitialiser Pin","",20,0,1,"Web","","Réinitialiser Pin");

					createMessage(2215,"Send","",20,0,0,"Web","","Send");
					createMessage(2215,"Envoyer","",20,0,1,"Web","","Envoyer");

					createMessage(2216,"Please Enter New Pin","",20,0,0,"Web","","Please Enter New Pin");
					createMessage(2216,"S'il vous plaît Entrez Nouveau Pin","",20,0,1,"Web","","Entrez Nouveau Pin");

					createMessage(2217,"Select To Account","",20,0,0,"Web","","Select To Account");
					createMessage(2217,"Sélectionnez Pour Compte","",20,0,1,"Web","","Sélectionnez Pour Compte");

					createMessage(2218,"Select From Account","",20,0,0,"Web","","Select From Account");
					createMessage(2218,"Sélectionnez De Compte","",20,0,1,"Web","","Sélectionnez De Compte");

					createMessage(2219,"Account to Transfer","",20,0,0,"Web","","Account to Transfer");
					createMessage(2219,"Montant de transfert","",20,0,1,"Web","","Montant de transfert");

					createMessage(2220,"Transfer Completed","",20,0,0,"Web","","Transfer Completed");
					// Last call of the seed. New message pairs can be appended in either argument
					// order, as long as the argument types select the intended overload and each
					// ID gets one call per language.
					createMessage(2220,"Transfert terminé","",20,0,1,"Web","","Transfert terminé");

        } catch (final Exception e) { }
    }

    // Inserts the message, or updates the stored one when any of its fields differ.
    private void createMessage(final int messageID,final String defaultMessage,final String customMessage,final int messageLineLenght,final int useCustom,final int language,final String msgGroup,final  String msgType,final String dscr){
        // The lookup, the comparison and the persist all run inside this try. A failing lookup, an
        // equals call on a null value, or a failing persist therefore ends only this row.
        try{
             // Creates a fresh bean for each row and stores it in the shared field, so nothing
             // from the previous row's bean is used.
             commMessageDataBean   = new CommMessageDataBean();
             // The lookup uses message ID plus language, so ID 2068 with language 1 finds only
             // that one row. A null result means nothing is stored for the pair and leads to an
             // insert.
             CommMessage message = commMessageDataBean.getCommMessage(messageID,language);

             if(message == null){
                 message = new CommMessage();
                 // The new object is marked not persistent before persist. The update branch below
                 // marks the loaded object persistent instead, and this flag is the only
                 // difference in how the two branches call persist.
                 message.setPersistent(false);
                 message.setMessageID(messageID);
                 // The arguments go to the setters exactly as passed. The comparison in the update
                 // branch trims three of them, but nothing is trimmed here.
                 message.setCustomMessage(customMessage);
                 message.setDefaultMessage(defaultMessage);
                 message.setMessageLineLenght(messageLineLenght);
                 message.setUseCustom(useCustom);
                 message.setLanguage(language);
                 message.setMsgGroup(msgGroup);
                 message.setMsgType(msgType);
                 message.setDscr(dscr);
                 // Inserts the row built above. If persist throws, the catch at the end of the
                 // method handles it, and the next call in runSeed starts with a new bean.
                 commMessageDataBean.persist(message);

             }else if(message.getMessageID() != messageID || !message.getCustomMessage().equals(customMessage.trim())
                      || !message.getDefaultMessage().equals(defaultMessage.trim()) || message.getMessageLineLenght() != messageLineLenght
                      || message.getUseCustom() != useCustom || message.getLanguage() != language
                      || !message.getMsgType().equals(msgType) || !message.getMsgGroup().equals(msgGroup)
                      || !message.getDscr().equals(dscr.trim())) {

                 // Reached when any compared field differs. Custom, default and description text
                 // are compared with trimmed arguments; group and type are compared as passed. For
                 // example, a stored default of "Numéro d’étudiant" equals the argument "Numéro
                 // d’étudiant ". Because equals is called on the stored values, a null stored text
                 // throws before any setter runs, and the row stays as it was.
                 message.setMessageID(messageID);
                 // Every field is overwritten, not only those that differed, so after persist the
                 // stored row holds this call's values. The message ID and language are written
                 // back too, although they were the lookup key.
                 message.setCustomMessage(customMessage);
                 message.setDefaultMessage(defaultMessage);
                 message.setMessageLineLenght(messageLineLenght);
                 message.setUseCustom(useCustom);
                 message.setLanguage(language);
                 message.setMsgGroup(msgGroup);
                 message.setMsgType(msgType);
                 message.setDscr(dscr);
                 // Marks the object as one that was loaded, so persist receives it with the flag
                 // set to true, whereas the insert branch passes a new object with the flag set to
                 // false.
                 message.setPersistent(true);

                 // Stores the rewritten row. When every field already matched, this branch is
                 // skipped and no persist call happens for the row.
                 commMessageDataBean.persist(message);
             }

        }catch (final Exception ex) {
               // Only exception text goes to the log, at debug level, through toString and without
               // the stack trace. The caller does not learn that this row failed and moves on to
               // the next call.
               if (log.isDebugEnabled()) {log.debug("Exception when seeding Com Messages: " + ex.toString());}
        }

    }

    /**
     * Same insert-or-update steps as the overload above, but taking the argument order of the
     * first block in runSeed: group and language come before type and description, and default
     * text comes last. Unlike the other overload, it compares custom, default and description text
     * without trimming. So a stored value that differs only by spaces at either end counts as
     * changed, and the row is rewritten.
     */
    private void createMessage(final int messageID,final String msgGroup,final int language,final  String msgType,final String dscr,final String customMessage,final int messageLineLenght,final int useCustom, final String defaultMessage){
        try{
            // Each call replaces the shared bean field with a new bean, exactly as the other
            // overload does.
            commMessageDataBean   = new CommMessageDataBean();
            // Looks up the single row for this ID and language. For the call with ID 2002 and
            // language 1, only that row can be returned.
            CommMessage message = commMessageDataBean.getCommMessage(messageID,language);

                // A null lookup result means no row is stored for the pair. A new CommMessage is
                // then filled from the arguments and persisted.
                if(message == null){
                     message = new CommMessage();
                     // Not persistent, as in the other overload's insert branch. The update branch
                     // below sets the flag to true before calling persist.
                     message.setPersistent(false);
                     message.setMessageID(messageID);
                     message.setCustomMessage(customMessage);
                     message.setDefaultMessage(defaultMessage);
                     message.setMessageLineLenght(messageLineLenght);
                     message.setUseCustom(useCustom);
                     message.setLanguage(language);
                     message.setMsgGroup(msgGroup);
                     message.setMsgType(msgType);
                     message.setDscr(dscr);
                     // Persists the new row. An exception from here is caught below, and seeding
                     // goes on with the next call.
                     commMessageDataBean.persist(message);

                } else if(message.getMessageID() != messageID || !message.getCustomMessage().equals(customMessage)
                           || !message.getDefaultMessage().equals(defaultMessage) || message.getMessageLineLenght() != messageLineLenght
                           || message.getUseCustom() != useCustom || message.getLanguage() != language
                           || !message.getMsgType().equals(msgType) || !message.getMsgGroup().equals(msgGroup)  || !message.getDscr().equals(dscr)) {

                           // Reached when any field differs, compared here without trimming. All
                           // nine fields are rewritten from the arguments, including the ID and
                           // the language used for the lookup.
                           message.setMessageID(messageID);
                           message.setCustomMessage(customMessage);
                           message.setDefaultMessage(defaultMessage);
                           message.setMessageLineLenght(messageLineLenght);
                           message.setUseCustom(useCustom);
                           message.setLanguage(language);
                           message.setMsgGroup(msgGroup);
                           message.setMsgType(msgType);
                           message.setDscr(dscr);
                           // Tells persist that this object came from the lookup rather than being
                           // newly built.
                           message.setPersistent(true);
                           // Writes the updated row. Rows whose fields all matched never reach
                           // this call.
                           commMessageDataBean.persist(message);
                }

        }catch (final Exception ex) {
            // The exception is logged only when debug is enabled, as a single line with the
            // exception's toString. Nothing is passed back to runSeed.
            if (log.isDebugEnabled()) {
                log.debug("Exception when seeding Com Messages: " + ex.toString());
            }
        }

    }


    }
