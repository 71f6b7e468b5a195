package com.Elbero.util;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * Bean information for the LimitedTextArea class.
 * As we do not specify a specific icon, the standard default
 * will be used.  The only property exposed is 'maxLength'; the
 * superclass bean information is added through getAdditionalBeanInfo.
 */
public class LimitedTextAreaBeanInfo extends SimpleBeanInfo
{

  
    /**
     * Cached by getBeanClass and getBeanDescriptor on first use; both load the same class, so a
     * repeated load only stores an equal value.
     */
    static Class beanClass;
    static Class secondBeanClass;

  /**
   * Finds the first method in the Class with name <i>methodName</i>,
   * having <i>number</i> arguments.
   * @param cls Class
   * @param methodName String
   * @param number int
   * @return Method, or null if none matches
   */
  static public Method findMethod(Class cls, String methodName, int number)
  {
    // Any failure, including a null cls, ends in null instead of an exception.
    try
    {
      // getMethods lists public methods only, inherited ones included, so a non-public method is
      // never found here.
      Method [] methods = cls.getMethods();
      for ( int i = 0; i < methods.length; i++)
      {
        Method m = methods[i];
        // Matches only on name and argument count, so among overloads with equal arity the first
        // one listed wins.
        if (m.getParameterTypes().length == number)
          if (m.getName().equals(methodName))
            return m;
      }
    }
    catch( Throwable e)
    {
    }
    return null;
  }

  /**
   * Simply returns the BeanInfo for the superclass of the bean we
   * have been assigned to represent.  Allows the "actual" bean
   * to "inherit" the properties, methods, and events of the
   * base class.
   *
   * @return BeanInfo[] always only returning the BeanInfo for the
   *         superclass unless an exception occurs which will return
   *         null instead.
   */
  public BeanInfo[] getAdditionalBeanInfo()
  {
    Class superClass;

    try
    {
      // A null descriptor from getBeanDescriptor ends up here as an exception and yields null.
      superClass = getBeanDescriptor().getBeanClass().getSuperclass();
    }
    catch (Throwable e)
    {
      return null;
    }

    BeanInfo superBI = null;
    try
    {
      // An IntrospectionException leaves superBI null, so the bean gets no inherited properties,
      // methods or events.
      superBI = Introspector.getBeanInfo(superClass);
    }
    catch (IntrospectionException ex)
    {
    }

    if (superBI != null)
    {
      BeanInfo[] ret = new BeanInfo[1];
      ret[0] = superBI;
      return ret;
    }
    return null;
  }

  /**
   * @return Class
   */
  static public Class getBeanClass()
  {
      Class c = beanClass;

      if (c == null)
      {
          try
          {
              // A missing class surfaces as NoClassDefFoundError, not as a checked exception.
              c = Class.forName("com.Elbero.util.LimitedTextArea");
          }
          catch (ClassNotFoundException e)
          {
              throw new NoClassDefFoundError(e.getMessage());
          }
          beanClass = c;
      }
      return c;
  }

  /**
   * @return String always returning "com.Elbero.util.LimitedTextArea"
   */
  static public String getBeanClassName()
  {
      return "com.Elbero.util.LimitedTextArea";
  }

  /**
   * @return BeanDescriptor returning information about the entire bean class
   */
  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor aDescriptor = null;

    try
    {
      // Same lazy load as getBeanClass, but here the error is caught below and the descriptor
      // stays null.
      Class c = beanClass;

      if (c == null)
      {
          try
          {
              c = Class.forName("com.Elbero.util.LimitedTextArea");
          }
          catch (ClassNotFoundException e)
          {
              throw new NoClassDefFoundError(e.getMessage());
          }
          beanClass = c;
      }
      aDescriptor = new BeanDescriptor(c);
    }
    catch (Throwable th) {
    }
    return aDescriptor;
  }

  /**
   * @return EventSetDescriptor[] <b>currently empty</b>.
   */
  public EventSetDescriptor[] getEventSetDescriptors()
  {
    try
    {
      // An empty array declares that the bean has no events of its own; null would instead ask the
      // Introspector to use reflection.
      EventSetDescriptor[] aDescriptorList = {

      };
      return aDescriptorList;
    }
    catch (Throwable e)
    {
      handleException(e);
      return null;
    }

  }

  /**
   * @return MethodDescriptor
   */
  public MethodDescriptor getMaxLengthMethodDescriptor()
  {
    MethodDescriptor aDescriptor = null;

    try
    {
      Method aMethod = null;

      try
      {
        Class[] aParameterTypes = new Class[]
            {

        };

        // Tries the exact signature first and falls back to a search by name and arity; if both
        // fail, aMethod stays null and the descriptor ends up null.
        aMethod = getBeanClass().getMethod("getMaxLength", aParameterTypes);
      }
      catch (Throwable e)
      {
        handleException(e);

        aMethod = findMethod(getBeanClass(), "getMaxLength", 0);
      }

      try
      {
        ParameterDescriptor[] aParameterDescriptors = new ParameterDescriptor[]
            {

        };

        aDescriptor = new MethodDescriptor(aMethod, aParameterDescriptors);
      }
      catch (Throwable e)
      {
        handleException(e);
        // Fallback keeps the method but drops the parameter descriptions.
        aDescriptor = new MethodDescriptor(aMethod);
      }
    }
    catch (Throwable e)
    {
      handleException(e);
    }

    return aDescriptor;
  }

  /**
   * @return MethodDescriptor[] containing getMaxLength and
   *         setMaxLength_int.
   */
  public MethodDescriptor[] getMethodDescriptors()
  {
    try
    {
      // An entry is null whenever its descriptor could not be built.
      MethodDescriptor[] aDescriptorList = {
          getMaxLengthMethodDescriptor(),
          setMaxLength_intMethodDescriptor(),
      };

      return aDescriptorList;
    }
    catch (Throwable e)
    {
      handleException(e);
      return null;
    }
  }

  /**
   * @return PropertyDescriptor[] containing only the <i>maxLength</i> property.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      PropertyDescriptor[] aDescriptorList = {
          maxLengthPropertyDescriptor(),
      };

      return aDescriptorList;
    }
    catch (Throwable e)
    {
      handleException(e);
      return null;
    }

  }

  /**
   * Ignores the exception.
   *
   * @param e Throwable
   */
  private void handleException(Throwable e)
  {
  }

  /**
   * @return PropertyDescriptor
   */
  public PropertyDescriptor maxLengthPropertyDescriptor()
  {
    PropertyDescriptor aDescriptor = null;

    try
    {
      try
      {
        Method aGetMethod = null;

        try
        {
          Class[] aGetMethodParameterTypes = new Class[]
              {

          };

          aGetMethod = getBeanClass().getMethod("getMaxLength", aGetMethodParameterTypes);
        }
        catch (Throwable e)
        {
          handleException(e);

          aGetMethod = findMethod(getBeanClass(), "getMaxLength", 0);
        }

        Method aSetMethod = null;

        try
        {
          Class[] aSetMethodParameterTypes = new Class[]
              {
              int.class
          };

          aSetMethod = getBeanClass().getMethod("setMaxLength", aSetMethodParameterTypes);
        }
        catch (Throwable e)
        {
          handleException(e);

          aSetMethod = findMethod(getBeanClass(), "setMaxLength", 1);
        }

        // The fallback constructor looks the accessors up by the get/is and set naming pattern for
        // "maxLength"; if that fails too, the outer catch leaves the result null.
        aDescriptor = new PropertyDescriptor("maxLength", aGetMethod, aSetMethod);
      }
      catch (Throwable e)
      {
        handleException(e);

        aDescriptor = new PropertyDescriptor("maxLength", getBeanClass());
      }

    }
    catch (Throwable e)
    {
      handleException(e);
    }

    return aDescriptor;
  }

  /**
   * @return MethodDescriptor that describes the setter of the maxLength
   *         property of the LimitedTextArea class.
   */
  public MethodDescriptor setMaxLength_intMethodDescriptor()
  {
    MethodDescriptor aDescriptor = null;

    try
    {
      Method aMethod = null;

      try
      {
        Class[] aParameterTypes = new Class[]
            {
            int.class
        };

        aMethod = getBeanClass().getMethod("setMaxLength", aParameterTypes);
      }
      catch (Throwable e)
      {
        handleException(e);

        aMethod = findMethod(getBeanClass(), "setMaxLength", 1);
      }

      try
      {
        ParameterDescriptor aParameterDescriptor1 = new ParameterDescriptor();

        // The name and display name only describe the parameter to tools; they do not have to
        // match the setter's source.
        aParameterDescriptor1.setName("arg1");

        aParameterDescriptor1.setDisplayName("newMaxLength");

        ParameterDescriptor[] aParameterDescriptors = new ParameterDescriptor[]
            {
            aParameterDescriptor1,
        };

        aDescriptor = new MethodDescriptor(aMethod, aParameterDescriptors);
      }
      catch (Throwable e)
      {
        handleException(e);
        aDescriptor = new MethodDescriptor(aMethod);
      }
    }
    catch (Throwable e)
    {
      handleException(e);
    }

    return aDescriptor;
  }
}
