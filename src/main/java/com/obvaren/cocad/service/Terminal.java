/*
 * Serves the REST endpoints that a networked touchscreen terminal calls under /cocad/. Each
 * request names its terminal through the dev and prod parameters. Handlers that need the terminal
 * look it up with CPadTouchscreenManager.findDeviceByIdentifier, record an activity message on it,
 * and read its stored configuration or session state. They wrap the outcome in a JSON reply whose
 * return code carries the status, so a missing terminal or a failed login still travels as HTTP
 * 200, while unexpected exceptions become an empty HTTP 500. The device object holds the state
 * shared between calls: authentication leaves a user token and purse balance on it, which the
 * job-list and copy handlers later read. Several endpoints answer with fixed replies and do no
 * lookup at all.
 */
package com.obvaren.cocad.service;

import com.obvaren.cocad.AccountResponse;
import com.obvaren.cocad.BeepResponse;
import com.obvaren.cocad.CardResponse;
import com.obvaren.cocad.CodeResponse;
import com.obvaren.cocad.CopyDebitRequest;
import com.obvaren.cocad.CopyStartRequest;
import com.obvaren.cocad.CopyStartResponse;
import com.obvaren.cocad.DeleteJobRequest;
import com.obvaren.cocad.DetailsBeepResponse;
import com.obvaren.cocad.DeviceParametersRequest;
import com.obvaren.cocad.DeviceParametersResponse;
import com.obvaren.cocad.DeviceResponse;
import com.obvaren.cocad.DeviceStatusRequest;
import com.obvaren.cocad.DeviceStatusResponse;
import com.obvaren.cocad.DeviceTokenRequest;
import com.obvaren.cocad.EventRequest;
import com.obvaren.cocad.JobListResponse;
import com.obvaren.cocad.LoginRequest;
import com.obvaren.cocad.LoginResponse;
import com.obvaren.cocad.ReleaseJobRequest;
import com.obvaren.cocad.ServerConfigurationResponse;
import com.obvaren.cocad.StartupRequest;
import com.obvaren.cocad.StartupResponse;
import com.obvaren.cocad.types.AssociationMode;
import com.obvaren.cocad.types.CopyFormat;
import com.obvaren.cocad.types.InkType;
import com.obvaren.cocad.types.LoginType;
import com.obvaren.cocad.types.PeripheralType;
import com.obvaren.cocad.types.PreviewMode;
import com.obvaren.cocad.types.ScaleUnit;
import com.obvaren.cocad.value.CopyPrice;
import com.obvaren.cocad.value.Parameter;
import com.obvaren.cocad.value.PrintOptions;
import com.valvizo.obvaren.CPadTouchscreenManager;
import com.valvizo.connector.device.obvaren.CPadTouchscreenDevice;
import com.valvizo.connector.device.obvaren.CPadTouchscreenException;
import com.valvizo.databean.CPadTouchscreenDataBean;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.util.DateUtil;
import com.valvizo.value.CPadTouchscreen;
import com.valvizo.value.PrintJob;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/cocad/")
public class Terminal
{
  /**
   * Shared by all handlers. Messages take the form '<prod> terminal <dev> ...', so a log line can
   * be matched to the activity message stored on the device.
   */
  private static final Logger log = LoggerFactory.getLogger(Terminal.class);
  /**
   * Protocol version string returned in the startup reply. It is separate from the configuration
   * version that the other handlers send.
   */
  private static final String COCAD_VERSION = "11";
  
  /**
   * Handles a terminal's boot report. It stores the caller's remote IP address in the device
   * configuration, persists that configuration, and replies with the protocol version, the server
   * clock in seconds, a reboot delay of -1 and an OK code. An unknown dev gets a 200 reply that
   * carries a NOT_FOUND code. Any exception inside the try, including one from persisting, turns
   * into an empty 500.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/startup")
  public Response startDevice(StartupRequest request, @QueryParam("dev") String dev, @QueryParam("prod") String prod, @Context HttpServletRequest context)
  {
    // Default reply. Every path below replaces it, so this handler never actually sends it.
    Response response = Response.noContent().build();
    
    // The comment is read before the try, so a request without a comment throws here and the
    // exception leaves this method instead of becoming the 500 below. The replace removes every
    // occurrence of the literal text /GApplication, not only a trailing one.
    String message = prod + " terminal " + dev + " device startup information: " + request.getComment().replace("/GApplication", "");    
    log.info(message);
    
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      // Read before the branch so that the warning for an unknown terminal can still include the
      // address.
      String ipAddress = context.getRemoteAddr();
      if(device != null)
      {
        device.addActivityMessage(message);
        
        CPadTouchscreen configuration = device.getConfiguration();
        // The IP is changed on the configuration object the device holds and then written through
        // a fresh data bean. Persisting happens before the reply is built, so a storage failure
        // yields a 500 rather than an OK startup.
        configuration.setIP(ipAddress);
        
        CPadTouchscreenDataBean data = new CPadTouchscreenDataBean();
        data.persist(configuration);

        StartupResponse startup = new StartupResponse();
        startup.setVersion(COCAD_VERSION);
        // Current time in milliseconds, integer-divided by DateUtil.MILLIS_IN_SECOND, so any
        // fraction of a second is dropped.
        startup.setTime(new GregorianCalendar().getTimeInMillis()/DateUtil.MILLIS_IN_SECOND);
        startup.setRebootDelay(-1);
        startup.setReturnCode(Response.Status.OK.getStatusCode());

        response = Response.ok(startup, MediaType.APPLICATION_JSON_TYPE).build();
      }
      else
      {
        // Lookup failures in this class mostly follow this pattern: HTTP 200 with a NOT_FOUND code
        // inside the body.
        log.warn(prod + " terminal " + dev + " not found, request from address: " + ipAddress);

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      // Only the exception message is logged, with no stack trace, and the client sees a bare
      // server error.
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    return response;
  }
  
  /**
   * Self-registration is acknowledged with an OK code. Nothing is looked up or stored; dev and
   * prod are only logged.
   */
  @PUT
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/register")
  public Response registerDevice(@QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    log.info(prod + " terminal " + dev + " device self registration.");
    
    CodeResponse code = new CodeResponse();
    code.setReturnCode(Response.Status.OK.getStatusCode());

    response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
  
  /**
   * Issues a device token derived only from the dev and prod path segments, so a given terminal
   * always receives the same token. The identifier in the body is logged but plays no part in the
   * token. If hashing fails, generateToken returns null and the reply carries a null token with an
   * OK code.
   */
  @POST
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/dev_token/{prod}/{dev}")
  public Response loginDevice(DeviceTokenRequest request, @PathParam("dev") String dev, @PathParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    log.info(prod + " terminal " + dev + " device token request using identifier: " + request.getIdentifier());
    
    DeviceResponse device = new DeviceResponse();
    // Concatenation order matters. Dev 'A1' with prod 'X' hashes the string 'A1X', lowercased to
    // 'a1x', which differs from 'xa1'.
    device.setToken(generateToken(dev + prod));
    device.setReturnCode(Response.Status.OK.getStatusCode());
    
    response = Response.ok(device, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
  
  /**
   * Answers a status heartbeat by echoing the stored configuration version in both version fields,
   * with zero delay and no reboot requested.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/status")
  public Response setDeviceStatus(DeviceStatusRequest request, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    // Built before the try, so a request without a status throws outside this handler's catch.
    String message = prod + " terminal " + dev + " device status: " + request.getStatus().getDescription();
    log.debug(message);
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);
        
        CPadTouchscreen configuration = device.getConfiguration();

        DeviceStatusResponse status = new DeviceStatusResponse();
        status.setDelay(0);
        status.setReboot(false);
        // Both the SP and DP versions come from the single configuration version. For example,
        // version 7 gives "7" in each field.
        status.setVersionSP(Integer.toString(configuration.getVersion()));
        status.setVersionDP(Integer.toString(configuration.getVersion()));
        status.setReturnCode(Response.Status.OK.getStatusCode());

        response = Response.ok(status, MediaType.APPLICATION_JSON_TYPE).build();        
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    return response;
  }
  
  /**
   * Builds the server-side settings a terminal needs after startup: allowed login types,
   * peripheral type and address, timeout, price scale and print options. These are partly taken
   * from the device's stored configuration and partly fixed.
   */
  @GET
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/srv_params/{prod}/{dev}")
  public Response getServerConfiguration(@PathParam("dev") String dev, @PathParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    String message = prod + " terminal " + dev + " getting server configuration.";
    log.info(message);
    
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);

        CPadTouchscreen configuration = device.getConfiguration();

        ServerConfigurationResponse server = new ServerConfigurationResponse();
        // The literal card_none is compared without regard to case and disables card login. Any
        // other value is mapped through LoginType.fromLogin, and a value that maps to null is
        // skipped, leaving no card login type.
        if(!configuration.getLoginCard().equalsIgnoreCase("card_none"))
        {
          LoginType loginType = LoginType.fromLogin(configuration.getLoginCard());
          if(loginType != null)
          {
            server.getLoginTypes().add(loginType);
          }
        }
        // User login is added after the card type. With both enabled the list is [card type,
        // KEYPAD_USER_WORD]; with neither it stays as the response created it.
        if(configuration.isLoginUser())
        {
          server.getLoginTypes().add(LoginType.KEYPAD_USER_WORD);
        }

        // The peripheral type is set only when the configuration names something other than
        // PERIPHERAL_NONE. Otherwise the response keeps the value it was constructed with.
        if(!PeripheralType.PERIPHERAL_NONE.equals(configuration.getPeripheralType()))
        {
          server.setPeripheralType(PeripheralType.fromPeripheralType(configuration.getPeripheralType()));
        }
        
        server.setPeripheralAddress(configuration.getPeripheralAddress());  
        // These flags are fixed and are not read from the configuration: no association mode, auto
        // print off, auto copier on, copier authentication on, and prices scaled to two decimals.
        server.setAssociationMode(AssociationMode.MODE_NONE);
        
        server.setAuto_print(false);
        server.setAuto_copier(true);
        server.setTimeout(configuration.getTimeout());
        server.setPriceScale(ScaleUnit.DECIMAL_TWO);
        server.setAuthent_copier(true);
        
        // Only monochrome and duplex follow the configuration. Copies, save, pageable and preview
        // are sent as off for every terminal.
        PrintOptions printOptions = new PrintOptions();
        printOptions.setCopies(false);
        printOptions.setSave(false);
        printOptions.setMonochrome(configuration.isMonochrome());
        printOptions.setDuplex(configuration.isDuplex());
        printOptions.setPageable(false);
        printOptions.setPreview(PreviewMode.PREWVIEW_NONE);
        server.setPrintOptions(printOptions);
        server.setVersion(Integer.toString(configuration.getVersion()));

        // The type is read back from the response rather than from the configuration. Any
        // exception thrown while building this log line is caught below and becomes a 500 instead
        // of the configuration reply.
        message = prod + " terminal " + dev + " Peripheral Type: " + server.getPeripheralType().getType();
        log.info(message);
        device.addActivityMessage(message);
        message = prod + " terminal " + dev + " Peripheral Address: " + server.getPeripheralAddress();
        log.info(message);
        device.addActivityMessage(message);
        
        // The return code is set last, after both activity messages have been recorded.
        server.setReturnCode(Response.Status.OK.getStatusCode());
        
        response = Response.ok(server, MediaType.APPLICATION_JSON_TYPE).build();
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    
    return response;
  }
  
  /**
   * Returns the terminal's device parameters as an ordered list of name/value string pairs. Some
   * values come from the configuration; others are fixed, such as a list page size of 10, a
   * polling timeout of 180 and a level-2 screen saver of 300.
   */
  @GET
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/dev_params/{prod}/{dev}")
  public Response getDeviceConfiguration(@PathParam("dev") String dev, @PathParam("prod") String prod)
  {
    Response response = Response.noContent().build();    
    
    String message = prod + " terminal " + dev + " getting device configuration.";
    log.info(message);
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);

        CPadTouchscreen configuration = device.getConfiguration();

        DeviceParametersResponse parameters = new DeviceParametersResponse();
        parameters.setVersion(Integer.toString(configuration.getVersion()));
        
        // The multifunction interface value is passed through unchanged from the configuration.
        Parameter parameter = new Parameter("MFP_interface", configuration.getPeripheralInterface());
        parameters.getParameters().add(parameter);
        
        parameter = new Parameter("activity_search_force_numeric_kbd", "0");
        parameters.getParameters().add(parameter);
        
        // Without a peripheral, the terminal gets "0" here and, further down, the print screen as
        // its screen after login. With any peripheral it gets "1" and the copy screen.
        if(PeripheralType.PERIPHERAL_NONE.equals(configuration.getPeripheralType()))
        {
          parameter = new Parameter("auto_switch_to_copy_after_print", "0");
          parameters.getParameters().add(parameter);
        }
        else
        {
          parameter = new Parameter("auto_switch_to_copy_after_print", "1");
          parameters.getParameters().add(parameter);
        }

        parameter = new Parameter("firmware_autoupdate_enabled", "0");
        parameters.getParameters().add(parameter);
        parameter = new Parameter("firmware_autoupdate_filename", "firmware");
        parameters.getParameters().add(parameter);
        parameter = new Parameter("jobcode-request", "0");
        parameters.getParameters().add(parameter);
        parameter = new Parameter("list-page-size", "10");
        parameters.getParameters().add(parameter);
        // Booleans become "1" or "0". For example, a configuration with numeric codes enabled
        // sends "1" for the password keypad parameter.
        parameter = new Parameter("password_force_numeric_kbd", configuration.isNumericCode() ? "1" : "0");
        parameters.getParameters().add(parameter);
        parameter = new Parameter("polling-timeout", "180");
        parameters.getParameters().add(parameter);
        
        if(PeripheralType.PERIPHERAL_NONE.equals(configuration.getPeripheralType()))
        {
          parameter = new Parameter("preferred_screen_after_login", "print");
          parameters.getParameters().add(parameter);
        }
        else
        {
          parameter = new Parameter("preferred_screen_after_login", "copy");
          parameters.getParameters().add(parameter);
        }

        parameter = new Parameter("printcode_force_numeric_kbd", "0");
        parameters.getParameters().add(parameter);
        // Sent as the literal string "3.00"; it is not formatted from any configuration value.
        parameter = new Parameter("reboot-time", "3.00");
        parameters.getParameters().add(parameter);
        parameter = new Parameter("screen-saver-level2", "300");
        parameters.getParameters().add(parameter);
        parameter = new Parameter("username_force_numeric_kbd", configuration.isNumericUser() ? "1" : "0");
        parameters.getParameters().add(parameter);
        
        parameters.setReturnCode(Response.Status.OK.getStatusCode());
        
        response = Response.ok(parameters, MediaType.APPLICATION_JSON_TYPE).build();
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    return response;
  }
  
  /**
   * Receives the terminal's own parameter list, logs the entries for the multifunction interface
   * and the card reader type, and replies with the configuration version. Nothing from the request
   * is written back into the configuration.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/dev_params/{prod}/{dev}")
  public Response setDeviceConfiguration(DeviceParametersRequest request, @PathParam("dev") String dev, @PathParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    String message = prod + " terminal " + dev + " setting device configuration.";
    log.info(message);
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);

        CPadTouchscreen configuration = device.getConfiguration();

        // Each parameter's item list is read as key at index 0 and value at index 1. An entry with
        // fewer than two items throws an index exception, which the outer catch turns into a 500.
        // Keys are matched without regard to case, and other keys are passed over.
        for(Parameter parameter : request.getParameters())
        {
          if(parameter.getItem().get(0).equalsIgnoreCase("MFP_interface"))
          {
            message = prod + " terminal " + dev + " Multifunction device interface: " + parameter.getItem().get(1);
            log.info(message);
            device.addActivityMessage(message);
          }
          else if(parameter.getItem().get(0).equalsIgnoreCase("reader-type"))
          {
            message = prod + " terminal " + dev + " Card reader type: " + parameter.getItem().get(1);
            log.info(message);
            device.addActivityMessage(message);
          }
        }
        
        DeviceParametersResponse parameters = new DeviceParametersResponse();
        parameters.setVersion(Integer.toString(configuration.getVersion()));
        // The reply carries the version with an explicitly null parameter list, unlike the GET
        // handler, which fills the list.
        parameters.setParameters(null);
        parameters.setReturnCode(Response.Status.OK.getStatusCode());

        response = Response.ok(parameters, MediaType.APPLICATION_JSON_TYPE).build();
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    return response;
  }
  
  /**
   * Account creation is refused: every call gets a 200 reply carrying an UNAUTHORIZED code, and
   * the body is not parsed.
   */
  @POST
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/new_account")
  public Response newUser(String request, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    CodeResponse code = new CodeResponse();
    code.setReturnCode(Response.Status.UNAUTHORIZED.getStatusCode());
    
    response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
  
  /**
   * Authenticates a user at the terminal. The login type decides which request fields go into a
   * LoginRequestToken, and the device then authorizes that token. Success is judged only by
   * whether the device now holds a user token. On success the reply carries the user's key, name,
   * email, credit and pending-job totals; on failure it carries SERVICE_UNAVAILABLE.
   */
  @POST
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/authentication")
  public Response loginUser(LoginRequest request, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();

    String message = prod + " terminal " + dev + ' ';
    LoginRequestToken loginToken = new LoginRequestToken();
    // The switch runs before the try, so a request with no login type throws outside this method's
    // catch.
    switch(request.getLogin())
    {
      case CARD:
        message += "card login with identifier: " + request.getCard();
        loginToken.setCardSwipe(true);
        loginToken.setCardSwipeData(request.getCard());
        break;
      case CARD_WORD:
        message += "card login with password for identifier: " + request.getCard();
        loginToken.setCardSwipe(true);
        loginToken.setCardSwipeData(request.getCard());
        loginToken.setAllowCopyPINForPassword(false);
        loginToken.setPassword(request.getWord());
        break;
      // Same as CARD_WORD except that allowCopyPINForPassword is true. Both send the typed word as
      // the password together with the card data.
      case CARD_PIN:
        message += "card login with pin code for identifier: " + request.getCard();
        loginToken.setCardSwipe(true);
        loginToken.setCardSwipeData(request.getCard());
        loginToken.setAllowCopyPINForPassword(true);
        loginToken.setPassword(request.getWord());
        break;
      case KEYPAD_USER:
        message += "keypad user login for user: " + request.getUser();
        loginToken.setCardSwipe(false);
        loginToken.setUsername(request.getUser());
        break;
      // Only the password is set; no username is placed on the token.
      case KEYPAD_WORD:
        message += "keypad password login";
        loginToken.setCardSwipe(false);
        loginToken.setPassword(request.getWord());        
        break;
      case KEYPAD_USER_WORD:
        message += "keypad user login with password for user: " + request.getUser();
        loginToken.setCardSwipe(false);
        loginToken.setUsername(request.getUser());
        loginToken.setPassword(request.getWord());        
        break;
      // The Moneo number is only logged. The token gets no card data, username or password.
      case MONEO:
        message += "Moneo card login ANB: " + request.getMoneo();
        loginToken.setCardSwipe(false);
        break;
      // For an unknown type the token is left as constructed, and it still goes on to
      // authorization.
      default:
        message += "unknown login type";
        break;
    }      
    
    log.debug(message);

    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);

        // Authorization changes state on the shared device object. The checks below read that
        // state rather than a return value.
        device.authorizeUser(loginToken);
        
        // A null user token after authorizeUser is the only failure signal. It is reported as a
        // SERVICE_UNAVAILABLE code in a 200 reply.
        if(device.getUserToken() != null)
        {
          LoginResponse login = new LoginResponse();
          // The user's numeric key is sent as the user_token string. For example, key 42 becomes
          // "42".
          login.setUser_token(Integer.toString(device.getUserToken().getValviZoUser().getKey()));
          login.setDisplay_name(device.getUserToken().getValviZoUser().getFullName());
          login.setEmail(device.getUserToken().getValviZoUser().getEmail());
          // Balance plus credit, converted to an integer count of whole pennies.
          login.setUser_credit(device.getPurseBalance().getBalancePlusCredit().toWholePennies());

          try
          {
            // Refreshes pending-job data using the configuration's list-all-jobs flag. A
            // CPadTouchscreenException is swallowed, so the login still succeeds and the pending
            // fields are read without the refresh.
            device.updatePrintJobData(device.getConfiguration().isListAllJobs());
          }
          catch(CPadTouchscreenException ex)
          {
          }
          login.setJob_pending(device.getJobsPending());
          // The same job price fills both the pending-price field and the pending-price-u field.
          login.setJob_pending_price(device.getJobsPrice());
          login.setJob_pending_price_u(device.getJobsPrice());
          login.setReturnCode(Response.Status.OK.getStatusCode());
    
          response = Response.ok(login, MediaType.APPLICATION_JSON_TYPE).build();
        }
        else
        {
          log.info(prod + " terminal " + dev + " user authentication failed");
          CodeResponse code = new CodeResponse(Response.Status.SERVICE_UNAVAILABLE.getStatusCode());
    
          response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
        }
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");
  
        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    
    return response;
  }

  /**
   * Account editing is refused in the same way as account creation: an UNAUTHORIZED code, and the
   * body is not parsed.
   */
  @POST
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/edit_account")
  public Response setUser(String request, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    CodeResponse code = new CodeResponse();
    code.setReturnCode(Response.Status.UNAUTHORIZED.getStatusCode());
    
    response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }

  /**
   * Lists the accounts available for charging. The list is built from the device's current purse
   * balance alone. Unlike most lookups here, no activity message is recorded, and an exception
   * from the purse lookup ends as a 500.
   */
  @GET
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/acc_codes/{user_token}")
  public Response getUserAccountList(@PathParam("user_token") String user_token, @QueryParam("dev") String dev, @QueryParam("prod") String prod, @QueryParam("limit") long limit, @QueryParam("offset") long offset, @QueryParam("start") String start, @QueryParam("search") String search)
  {
    Response response = Response.noContent().build();
    
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        // The list always has exactly one element before the check below, holding the purse name
        // even if that name is null.
        List<String> purses = new ArrayList<String>();
        purses.add(device.getPurseBalance().getPurseName());

        if((purses != null) && (!purses.isEmpty()))
        {
          AccountResponse account = new AccountResponse();

          for(String purse : purses)
          {
            account.getAccounts().add(purse);
          }
      
          if(account.getAccounts().isEmpty())
          {
            CodeResponse code = new CodeResponse(Response.Status.NO_CONTENT.getStatusCode());
    
            response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();

          }
          else
          {
            account.setReturnCode(Response.Status.OK.getStatusCode());
            response = Response.ok(account, MediaType.APPLICATION_JSON_TYPE).build();
          }
        }
        else
        {
          CodeResponse code = new CodeResponse(Response.Status.NO_CONTENT.getStatusCode());
    
          response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
        }
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    return response;
  }
  
  /**
   * Account selection is accepted without parsing the body or touching the device, and always
   * answers OK.
   */
  @POST
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/account/{user_token}")
  public Response setUserAccount(String request, @PathParam("user_token") String user_token, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();

    BeepResponse beep = new BeepResponse();
    beep.setReturnCode(Response.Status.OK.getStatusCode());
    
    response = Response.ok(beep, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
    
  /**
   * Always returns the fixed identifier "123" with an OK code. No device lookup or number
   * allocation takes place.
   */
  @GET
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/new_card_id")
  public Response newCardNumber(@QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();

    log.info(prod + " terminal " + dev + " getting new card number.");

    CardResponse card = new CardResponse();
    card.setIdentifier("123");
    card.setReturnCode(Response.Status.OK.getStatusCode());

    response = Response.ok(card, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
  
  /**
   * Card-to-user association requests are acknowledged with OK, and the body is not read.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })
  @Path("/association")
  public Response setCardUser(String request, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();

    BeepResponse beep = new BeepResponse();
    beep.setReturnCode(Response.Status.OK.getStatusCode());
    
    response = Response.ok(beep, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
  
  /**
   * Returns a page of print jobs for the user currently authenticated on the device. The
   * user_token path value appears only in the log message. Whether a user is signed in is decided
   * by the device's own user token, so this call depends on a successful authentication on the
   * same device object.
   */
  @GET
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/joblist/{user_token}")
  public Response getJobList(@PathParam("user_token") String user_token, @QueryParam("dev") String dev, @QueryParam("prod") String prod, @QueryParam("limit") Integer limit, @QueryParam("offset") Integer offset, @QueryParam("mode") String mode, @QueryParam("login") String login, @QueryParam("username") String username, @QueryParam("password") String password, @QueryParam("cardid") String cardid)
  {
    Response response = Response.noContent().build();
    
    String message = prod + " terminal " + dev + " getting print job list for Account Key: " + user_token;
    log.debug(message);

    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);

        if(device.getUserToken() != null)
        {
          // Missing paging values default to the whole list: limit becomes Integer.MAX_VALUE and
          // offset becomes 0. For example, limit=10 and offset=20 call the device with (10, 20),
          // and no values call it with (2147483647, 0).
          if(limit == null)
          {
            limit = Integer.MAX_VALUE;
          }

          if(offset == null)
          {
            offset = 0;
          }

          List<PrintJob> printJobList = null;
    
          try
          {
            // A CPadTouchscreenException leaves the list null, which leads to the NO_CONTENT reply
            // below rather than an error.
            printJobList = device.getPrintJobList(limit.intValue(), offset.intValue(), device.getConfiguration().isListAllJobs());
          }
          catch(CPadTouchscreenException ex)
          {
          }
          // A null list and an empty list both produce a 200 reply with a NO_CONTENT code, so a
          // failed lookup and an empty queue look the same to the terminal.
          if((printJobList != null) && (!printJobList.isEmpty()))
          {
            JobListResponse jobList = new JobListResponse();
            // The totals and the more-jobs flag are read from the device after the list call. The
            // same price fills both price fields.
            jobList.setNumberJobs(device.getJobsPending());
            jobList.setPriceJobs(device.getJobsPrice());
            jobList.setPriceUserJobs(device.getJobsPrice());
            jobList.setMoreJobs(device.hasMoreJobs());
            jobList.addPrintJobList(printJobList);

            jobList.setReturnCode(Response.Status.OK.getStatusCode());

            response = Response.ok(jobList, MediaType.APPLICATION_JSON_TYPE).build();
          }
          else
          {
            CodeResponse code = new CodeResponse(Response.Status.NO_CONTENT.getStatusCode());
    
            response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
          }
        }
        else
        {
          log.info(prod + " terminal " + dev + " user authentication failed");
          CodeResponse code = new CodeResponse(Response.Status.SERVICE_UNAVAILABLE.getStatusCode());
    
          response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
        }
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    return response;
  }

  @GET
  @Produces({ "image/*" })  
  @Path("/job_preview/{user_token}/{jobid}/{page}")
  public Response getJobPreview(@PathParam("user_token") String user_token, @PathParam("jobid") String jobid, @PathParam("page") String page, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    Object entity = null;
    response = Response.ok(entity, "image/*").build();
    return response;
  }
 
  /**
   * Price queries are answered with a fixed JSON string whose ret_code is the string "200". It is
   * written literally rather than through a response class.
   */
  @GET
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/job_price/{user_token}")
  public Response getJobPrice(@PathParam("user_token") String user_token, @QueryParam("dev") String dev, @QueryParam("prod") String prod, @QueryParam("nb") long nb, @QueryParam("bw") boolean bw, @QueryParam("dup") String dup, @QueryParam("pgstart") String pgstart, @QueryParam("pgend") String pgend, @QueryParam("jobid") String jobid)
  {
    Response response = Response.noContent().build();
    
    String entity = "{\"ret_code\":\"200\"}";
    response = Response.ok(entity, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
  
  /**
   * Releases a single job for printing. A CPadTouchscreenException from the device is reported in
   * a 200 reply whose details hold the exception message and whose code is 402. Any other
   * exception becomes a 500. The user token appears only in the log message.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/release_job/{user_token}/{jobid}")
  public Response releaseJob(ReleaseJobRequest request, @PathParam("user_token") String user_token, @PathParam("jobid") String jobid, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    String message = prod + " terminal " + dev + " releasing print jobs for Account Key: " + user_token;
    log.debug(message);
    
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);

        DetailsBeepResponse details = new DetailsBeepResponse();
        
        try
        {
          device.releasePrintJob(jobid);
          details.setReturnCode(Response.Status.OK.getStatusCode());
    
          response = Response.ok(details, MediaType.APPLICATION_JSON_TYPE).build();
        }
        catch(CPadTouchscreenException ex)
        {
          details.setDetails(ex.getMessage());
          // Only a release refused by the device gets this 402 code; the HTTP status itself stays
          // 200.
          details.setReturnCode(402);
          response = Response.ok(details, MediaType.APPLICATION_JSON_TYPE).build();
        }
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    
    return response;
  }
  
  /**
   * Releases several jobs in one call using the job list from the body, with the same 402-in-body
   * handling as the single release.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/release_job_list/{user_token}")
  public Response releaseJobList(ReleaseJobRequest request, @PathParam("user_token") String user_token, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    String message = prod + " terminal " + dev + " releasing print jobs for Account Key: " + user_token;
    log.debug(message);
    
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);

        DetailsBeepResponse details = new DetailsBeepResponse();
        
        try
        {
          // The list is handed to the device as given; it is not checked for null or emptiness
          // here.
          device.releasePrintJobList(request.getJobList());
          details.setReturnCode(Response.Status.OK.getStatusCode());
    
          response = Response.ok(details, MediaType.APPLICATION_JSON_TYPE).build();
        }
        catch(CPadTouchscreenException ex)
        {
          details.setDetails(ex.getMessage());
          details.setReturnCode(402);
          response = Response.ok(details, MediaType.APPLICATION_JSON_TYPE).build();
        }
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    
    return response;
  }

  /**
   * Job-finished notifications are acknowledged with the same fixed ret_code JSON string as the
   * price query, and no lookup takes place.
   */
  @PUT
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/notify_job_finished")
  public Response notifyJobFinished(@QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    String entity = "{\"ret_code\":\"200\"}";
    response = Response.ok(entity, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
  
  /**
   * Printer status is always reported as the fixed ret_code "200" string, and the printer is not
   * queried.
   */
  @GET
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/printer_status")
  public Response getPrinterStatus(@QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    String entity = "{\"ret_code\":\"200\"}";
    response = Response.ok(entity, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
  
  /**
   * Deletes one job by id. Unlike the release handlers, any exception from the device, including a
   * CPadTouchscreenException, becomes a 500 with no details.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/delete_job/{user_token}/{jobid}")
  public Response deleteJob(@PathParam("user_token") String user_token, @PathParam("jobid") String jobid, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();

    String message = prod + " terminal " + dev + " releasing print jobs for Account Key: " + user_token;
    log.debug(message);
    
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);
        device.deletePrintJob(jobid);
        
        BeepResponse beep = new BeepResponse();
        beep.setReturnCode(Response.Status.OK.getStatusCode());
    
        response = Response.ok(beep, MediaType.APPLICATION_JSON_TYPE).build();
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }

    return response;
  }
  
  /**
   * Deletes the jobs listed in the body. A null body makes request.getJobList() throw, which the
   * catch turns into a 500.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/delete_job_list/{user_token}")
  public Response deleteJobList(DeleteJobRequest request, @PathParam("user_token") String user_token, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    String message = prod + " terminal " + dev + " releasing print jobs for Account Key: " + user_token;
    log.debug(message);
    
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);
        device.deletePrintJobList(request.getJobList());
        
        BeepResponse beep = new BeepResponse();
        beep.setReturnCode(Response.Status.OK.getStatusCode());
    
        response = Response.ok(beep, MediaType.APPLICATION_JSON_TYPE).build();
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }

    return response;
  }

  /**
   * Opens a copy session for the authenticated user. The reply carries the timeout, the user's
   * credit in whole pennies, a limited flag and a price table of ten entries. Each entry covers
   * one format and ink and holds a unit price, a duplex price and whether the combination is
   * allowed.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/copy_session/{user_token}")
  public Response openCopySession(CopyStartRequest request, @PathParam("user_token") String user_token, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();

    String message = prod + " terminal " + dev + " opening copy session for Account Key: " + user_token;
    log.debug(message);

    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);

        CPadTouchscreen configuration = device.getConfiguration();

        CopyStartResponse copy = new CopyStartResponse();
        copy.setTimeout(configuration.getTimeout());
        copy.setDelay(0);
        // The same balance-plus-credit figure, in whole pennies, that the login reply sends.
        copy.setCredit(device.getPurseBalance().getBalancePlusCredit().toWholePennies());
        // Always true here; the anonymous session leaves this field unset.
        copy.setLimited(true);
      
        CopyPrice price = new CopyPrice();
        price.setFormat(CopyFormat.LETTER);
        price.setInk(InkType.MONOCHROME);
        // Each configured amount is converted with toWholePennies, so prices travel as integer
        // penny counts.
        price.setPrice(configuration.getLetterMono().toWholePennies());
        price.setAccess(configuration.isLetterAllowed());
        price.setDuplex(configuration.getLetterMonoDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.LETTER);
        price.setInk(InkType.COLOUR);
        price.setPrice(configuration.getLetterColor().toWholePennies());
        // Colour access needs both a configuration that is not monochrome and the format being
        // allowed. With monochrome true, every colour entry is sent with access false even when
        // its format is enabled, but its prices are still filled in.
        price.setAccess((!configuration.isMonochrome()) && configuration.isLetterAllowed());
        price.setDuplex(configuration.getLetterColorDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        // The A4 entries reuse the letter mono and colour prices, and the A3 entries below reuse
        // the legal prices. Only the access flag is specific to each format.
        price = new CopyPrice();
        price.setFormat(CopyFormat.A4);
        price.setInk(InkType.MONOCHROME);
        price.setPrice(configuration.getLetterMono().toWholePennies());
        price.setAccess(configuration.isA4Allowed());
        price.setDuplex(configuration.getLetterMonoDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.A4);
        price.setInk(InkType.COLOUR);
        price.setPrice(configuration.getLetterColor().toWholePennies());
        price.setAccess((!configuration.isMonochrome()) && configuration.isA4Allowed());
        price.setDuplex(configuration.getLetterColorDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.LEGAL);
        price.setInk(InkType.MONOCHROME);
        price.setPrice(configuration.getLegalMono().toWholePennies());
        price.setAccess(configuration.isLegalAllowed());
        price.setDuplex(configuration.getLegalMonoDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.LEGAL);
        price.setInk(InkType.COLOUR);
        price.setPrice(configuration.getLegalColor().toWholePennies());
        price.setAccess((!configuration.isMonochrome()) && configuration.isLegalAllowed());
        price.setDuplex(configuration.getLegalColorDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.A3);
        price.setInk(InkType.MONOCHROME);
        price.setPrice(configuration.getLegalMono().toWholePennies());
        price.setAccess(configuration.isA3Allowed());
        price.setDuplex(configuration.getLegalMonoDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.A3);
        price.setInk(InkType.COLOUR);
        price.setPrice(configuration.getLegalColor().toWholePennies());
        price.setAccess((!configuration.isMonochrome()) && configuration.isA3Allowed());
        price.setDuplex(configuration.getLegalColorDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        // Scan uses InkType.ANY and a duplex price of 0. Fax below is monochrome, also with a
        // duplex price of 0.
        price = new CopyPrice();
        price.setFormat(CopyFormat.SCAN);
        price.setInk(InkType.ANY);
        price.setPrice(configuration.getScanAny().toWholePennies());
        price.setAccess(configuration.isScanAllowed());
        price.setDuplex(0);
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.FAX);
        price.setInk(InkType.MONOCHROME);
        price.setPrice(configuration.getFaxAny().toWholePennies());
        price.setAccess(configuration.isFaxAllowed());
        price.setDuplex(0);
        copy.getPrices().add(price);
        
        copy.setReturnCode(Response.Status.OK.getStatusCode());
    
        response = Response.ok(copy, MediaType.APPLICATION_JSON_TYPE).build();
      }
      else
      {
        log.warn(prod + " terminal " + dev + " not found");

        CodeResponse code = new CodeResponse(Response.Status.NOT_FOUND.getStatusCode());
    
        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }

    return response;
  }
  
  /**
   * Debits the amount in the request from the device's balance and answers OK. When the terminal
   * is not found, no branch replaces the initial no-content response, so the caller gets an empty
   * 204 rather than a NOT_FOUND code.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/copy_status/{user_token}")
  public Response updateCopySession(CopyDebitRequest request, @PathParam("user_token") String user_token, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();

    String message = prod + " terminal " + dev + " updating copy session for Account Key: " + user_token;
    log.debug(message);

    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);
        // Any exception from the debit is caught below and becomes a 500, so no OK reply is built.
        device.debitBalance(request.getDebitAccount());
        
        BeepResponse beep = new BeepResponse();
        beep.setReturnCode(Response.Status.OK.getStatusCode());
    
        response = Response.ok(beep, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    
    return response;
  }
  
  /**
   * Closes the copy session by applying the final debit in the same way as the status update. The
   * two handlers differ only in their log text, and an unknown terminal here also yields an empty
   * 204.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/end_copy_session/{user_token}")
  public Response closeCopySession(CopyDebitRequest request, @PathParam("user_token") String user_token, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    String message = prod + " terminal " + dev + " closing copy session for Account Key: " + user_token;
    log.debug(message);
    
    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);
        device.debitBalance(request.getDebitAccount());
        
        BeepResponse beep = new BeepResponse();
        beep.setReturnCode(Response.Status.OK.getStatusCode());
    
        response = Response.ok(beep, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }

    return response;
  }
  
  /**
   * Opens an anonymous copy session with the same ten-entry price table as the user session, but
   * credit and the limited flag are not set. An unknown terminal leaves the 204 default in place.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/copy_session_anonym")
  public Response openCopySessionAnonymous(CopyStartRequest request, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();

    String message = prod + " terminal " + dev + " opening anonymous copy session";
    log.debug(message);

    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      if(device != null)
      {
        device.addActivityMessage(message);
    
        CPadTouchscreen configuration = device.getConfiguration();

        // Only timeout and delay are set; credit and limited keep whatever defaults
        // CopyStartResponse has.
        CopyStartResponse copy = new CopyStartResponse();
        copy.setTimeout(configuration.getTimeout());
        copy.setDelay(0);
      
        CopyPrice price = new CopyPrice();
        price.setFormat(CopyFormat.LETTER);
        price.setInk(InkType.MONOCHROME);
        price.setPrice(configuration.getLetterMono().toWholePennies());
        price.setAccess(configuration.isLetterAllowed());
        price.setDuplex(configuration.getLetterMonoDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.LETTER);
        price.setInk(InkType.COLOUR);
        price.setPrice(configuration.getLetterColor().toWholePennies());
        price.setAccess((!configuration.isMonochrome()) && configuration.isLetterAllowed());
        price.setDuplex(configuration.getLetterColorDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.A4);
        price.setInk(InkType.MONOCHROME);
        price.setPrice(configuration.getLetterMono().toWholePennies());
        price.setAccess(configuration.isA4Allowed());
        price.setDuplex(configuration.getLetterMonoDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.A4);
        price.setInk(InkType.COLOUR);
        price.setPrice(configuration.getLetterColor().toWholePennies());
        price.setAccess((!configuration.isMonochrome()) && configuration.isA4Allowed());
        price.setDuplex(configuration.getLetterColorDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.LEGAL);
        price.setInk(InkType.MONOCHROME);
        price.setPrice(configuration.getLegalMono().toWholePennies());
        price.setAccess(configuration.isLegalAllowed());
        price.setDuplex(configuration.getLegalMonoDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.LEGAL);
        price.setInk(InkType.COLOUR);
        price.setPrice(configuration.getLegalColor().toWholePennies());
        price.setAccess((!configuration.isMonochrome()) && configuration.isLegalAllowed());
        price.setDuplex(configuration.getLegalColorDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.A3);
        price.setInk(InkType.MONOCHROME);
        price.setPrice(configuration.getLegalMono().toWholePennies());
        price.setAccess(configuration.isA3Allowed());
        price.setDuplex(configuration.getLegalMonoDuplex().toWholePennies());
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.A3);
        price.setInk(InkType.COLOUR);
        price.setPrice(configuration.getLegalColor().toWholePennies());
        price.setAccess((!configuration.isMonochrome()) && configuration.isA3Allowed());
        price.setDuplex(configuration.getLegalColorDuplex().toWholePennies());
        copy.getPrices().add(price);
        
        price = new CopyPrice();
        price.setFormat(CopyFormat.SCAN);
        price.setInk(InkType.ANY);
        price.setPrice(configuration.getScanAny().toWholePennies());
        price.setAccess(configuration.isScanAllowed());
        price.setDuplex(0);
        copy.getPrices().add(price);
      
        price = new CopyPrice();
        price.setFormat(CopyFormat.FAX);
        price.setInk(InkType.MONOCHROME);
        price.setPrice(configuration.getFaxAny().toWholePennies());
        price.setAccess(configuration.isFaxAllowed());
        price.setDuplex(0);
        copy.getPrices().add(price);
        
        copy.setReturnCode(Response.Status.OK.getStatusCode());
    
        response = Response.ok(copy, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }
    
    return response;
  }
  
  /**
   * Anonymous sessions are closed without a lookup or a debit, and every call is acknowledged with
   * OK.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/end_copy_session_anonym")
  public Response closeCopySessionAnonymous(CopyDebitRequest request, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();

    log.debug(prod + " terminal " + dev + " closing anonymous copy session");

    BeepResponse beep = new BeepResponse();
    beep.setReturnCode(Response.Status.OK.getStatusCode());
    
    response = Response.ok(beep, MediaType.APPLICATION_JSON_TYPE).build();
    return response;
  }
  
  /**
   * Records a terminal event. The event's date, identifier and each data string are logged and
   * appended to the device's activity messages. An unknown terminal falls through to the 204
   * default, and the CodeResponse created before the check is sent only when the device exists.
   */
  @PUT
  @Consumes({ MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_JSON })  
  @Path("/event")
  public Response sendDeviceEvent(EventRequest request, @QueryParam("dev") String dev, @QueryParam("prod") String prod)
  {
    Response response = Response.noContent().build();
    
    String message = prod + " terminal " + dev + " device event received";

    log.debug(message);

    try
    {
      CPadTouchscreenDevice device = CPadTouchscreenManager.findDeviceByIdentifier(dev);
      
      CodeResponse code = new CodeResponse();
      
      if(device != null)
      {
        device.addActivityMessage(message);

        Calendar date = new GregorianCalendar();
        // The event date arrives in seconds and is scaled to milliseconds. For example, a value of
        // 90 sets the calendar to 90 seconds past the epoch.
        date.setTimeInMillis(request.getDate() * DateUtil.MILLIS_IN_SECOND);
        
        // Calendar.toString() prints the calendar's internal field dump, not a formatted date.
        message = "Event Date: " + date.toString() + " Event Identifier: " + request.getIdentifier();
        log.debug(message);
        device.addActivityMessage(message);
        
        // One activity message per data string, in request order. A null data list throws and ends
        // as a 500.
        for(String data : request.getData())
        {
          message = "Event Data: " + data;
          log.debug(message);
          device.addActivityMessage(message);
        }

        code.setReturnCode(Response.Status.OK.getStatusCode());

        response = Response.ok(code, MediaType.APPLICATION_JSON_TYPE).build();
      }
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage());
      response = Response.serverError().build();
    }

    return response;
  }

  /**
   * Derives a stable token in UUID format from the input. The text is lowercased and hashed with
   * MD5 over its UTF-8 bytes, and the 16-byte digest goes to UUID.nameUUIDFromBytes, which hashes
   * it again with MD5 and sets the version 3 bits. Inputs that differ only in case give the same
   * string. Any failure, including a null input, is logged with its stack trace and returns null.
   */
  private static String generateToken(String input)
  {
    try
    {
      // Lowercasing first makes 'A1X' and 'a1x' produce the same token.
      input =  input.toLowerCase();
			
      MessageDigest digest = MessageDigest.getInstance("MD5");
			
      byte[] hash = digest.digest(input.getBytes("UTF-8"));
			
      // toString gives the 36-character hyphenated form: groups of 8, 4, 4, 4 and 12 hex digits.
      return UUID.nameUUIDFromBytes(hash).toString();
    }
    catch(Exception ex)
    {
      log.error(ex.getMessage(), ex);
      return null;
    }
  }
}
