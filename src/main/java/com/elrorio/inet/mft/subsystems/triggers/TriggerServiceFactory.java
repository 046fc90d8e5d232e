/*
 * Serves management requests for trigger services. A create request carrying an
 * EventServiceDescriptor is permission-checked. It then gets a TriggerService, built from the
 * descriptor's triggers, the shared context and value factories and this factory's thread pool;
 * the service is started and set on the request. A descriptor request goes the other way,
 * rebuilding a descriptor from a running service's triggers. Access events are denied when
 * descriptor and service types do not match, and service-type queries are told about
 * TriggerService. Every handler is synchronized on this factory.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.inet.mft.management.server.ServiceEntry;
import com.elrorio.inet.mft.management.server.ServiceTypeRequest;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class TriggerServiceFactory extends AbstractServiceHandler implements ServiceEntry {

  /**
   * Static and shared by every instance; it combines property variables of the listed types with
   * dynamic attributes read through two reflectively named methods.
   */
  private static final ExpressionContextFactory EXPRESSION_CONTEXT_FACTORY =
      new ExpressionContextFactory.CompoundFactory(
          new PropertyContextFactory(
              new Class[] {String.class, long.class, int.class, short.class, byte.class, boolean.class}),
          new DynamicAttributeContextFactory(decodeString(maskChars("")), decodeString(maskChars(""))));

  /**
   * Created per instance despite the constant-style name. The class and creator arrays are listed
   * in matching order, boolean to BooleanCreator through String to StringCreator. Keys are
   * primitive classes, so a lookup with a wrapper class such as Integer.class finds no creator.
   */
  private final ValueFactory VALUE_FACTORY =
      new CreatorsValueFactory(
          CollectionTools.map(
              new Class[] {boolean.class, byte.class, short.class, int.class, long.class, String.class},
              CollectionTools.array(
                  new CreatorsValueFactory.Creator[] {
                    new CreatorsValueFactory.BooleanCreator(),
                    new CreatorsValueFactory.ByteCreator(),
                    new CreatorsValueFactory.ShortCreator(),
                    new CreatorsValueFactory.IntegerCreator(),
                    new CreatorsValueFactory.LongCreator(),
                    new CreatorsValueFactory.StringCreator()
                  })));
  /**
   * One cached pool per factory is handed to every TriggerService it creates; threads are made on
   * demand and reused.
   */
  private final ExecutorService executorService = Executors.newCachedThreadPool();
  private static final String[] STRINGS = {decodeString(maskChars("")), decodeString(maskChars(""))};

  public TriggerServiceFactory(EventContext context, String name, DataFileFactory factory) {
    super(context, name, factory);
    logInfo(STRINGS[1]);
    // Runs the override below from the constructor: the inherited bindings first, then
    // ServiceTypeRequest.
    bindEvents();
  }

  public synchronized void handle(CreateServiceRequest request) {
    // Requests for other descriptor types are left untouched, with neither a service nor an error
    // set.
    if (!supports(request.getDescriptor())) {
      return;
    }
    try {
      // The permission check runs before the cast and before construction. PermissionException
      // becomes a PermissionDeniedResponse. Any other Throwable, including one from start, is
      // logged with STRINGS[0] and returned as an ErrorResponse, and setService is then never
      // reached.
      checkPermission(request, TriggerService.class);
      EventServiceDescriptor desc = (EventServiceDescriptor) request.getDescriptor();
      TriggerService service = new TriggerService(request.getContext(), EXPRESSION_CONTEXT_FACTORY, VALUE_FACTORY, executorService, desc.getTriggers());
      service.start(request.getContext());
      request.setService(service);
    } catch (PermissionException ex) {
      request.setError(new PermissionDeniedResponse());
    } catch (Throwable ex) {
      logger.log(Level.WARNING, STRINGS[0], ex);
      request.setError(new ErrorResponse(ex));
    }
  }

  public synchronized void handle(DescriptorRequest request) {
    // The exact class must match, so a subclass of TriggerService is ignored.
    if (!supports(request.getService())) {
      return;
    }
    TriggerService service = (TriggerService) request.getService();
    request.setDescriptor(new EventServiceDescriptor(service.getTriggers()));
  }

  public synchronized void handle(AccessEvent event) {
    denyIfMismatched(event, EventServiceDescriptor.class, TriggerService.class);
  }

  public synchronized void handle(ServiceTypeRequest event) {
    event.addServiceType(TriggerService.class);
  }

  @Override
  protected void bindEvents() {
    super.bindEvents();
    context.bind(ServiceTypeRequest.class, this);
  }

  @Override
  protected boolean supports(ServiceDescriptor descriptor) {
    // Exact class equality: a subclass of EventServiceDescriptor is not supported.
    return EventServiceDescriptor.class.equals(descriptor.getClass());
  }

  private boolean supports(Service service) {
    return TriggerService.class.equals(service.getClass());
  }

  // Masks a single-character constant before it is decoded.
  private static char[] maskChars(String s) {
    char[] chars = s.toCharArray();
    // Only a one-character input is XORed with 0x4F before decoding.
    if (chars.length == 1) {
      chars[0] ^= 0x4F;
    }
    return chars;
  }

  // Decodes a masked string constant.
  private static String decodeString(char[] input) {
    int len, i;
    // XORs each character with 0x49, 0x3D, 0x2E, 0x46 or 0x4F, chosen by index mod 5, then interns
    // the result.
    for (len = input.length, i = 0; len > i; input[i] = (char) (switch (i % 5) {
      case 0 -> input[i] ^ 0x49;
      case 1 -> input[i] ^ 0x3D;
      case 2 -> input[i] ^ 0x2E;
      case 3 -> input[i] ^ 0x46;
      default -> input[i] ^ 0x4F;
    }), ++i);
    return new String(input).intern();
  }

}
