/*
 * Runs the standard permission checks but discards any Throwable they raise, so no permission
 * request is refused, and it performs no member-access check.
 */
package solnetor.additions;

import java.security.Permission;

public class MySecurityManager extends SecurityManager
{
   public void checkPermission(Permission perm)
   {  try
      {  super.checkPermission(perm);
      }
      catch(Throwable e)
      {
      }
   }

   public void checkPermission(Permission perm, Object context)
   {  try
      {  super.checkPermission(perm, context);
      }
      catch(Throwable e)
      {
      }
   }
   
   public void checkMemberAccess(Class clazz, int which)
   {
      /* do nothing */
   }
}
