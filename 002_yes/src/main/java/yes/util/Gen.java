package yes.util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

public class Gen {
		
	public static void sleep(long time){
		try{
			Thread.sleep(time);
		}catch(InterruptedException ie){
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Copies all properties from the source object into the 
	 * target object
	 * 
	 * @param source the source object
	 * @param target the target object
	 * 
	 * @throws Exception
	 */
	
	public static void copyObject(Object source, Object target) throws Exception {
		
		Class sourceClass = source.getClass();
		Class targetClass = target.getClass();
    
		Method[] sourceMethods = sourceClass.getDeclaredMethods();
		Method[] targetMethods = targetClass.getDeclaredMethods();
		
		Arrays.sort(sourceMethods, new MethodComparator());
		Arrays.sort(targetMethods, new MethodComparator());
		
		for(int i=0;i<sourceMethods.length;i++) {
			if(sourceMethods[i].getName().startsWith("get")) {
				for(int j=0;j<targetMethods.length;j++) {

					if (("set"+sourceMethods[i].getName().substring(3)).equals(targetMethods[j].getName())) {
						Object[] objectArray = new Object[1];
						objectArray[0] = sourceMethods[i].invoke(source,(Object[])null);
						
						String returnType = sourceMethods[i].getReturnType().getName();
						String paramType = targetMethods[j].getParameterTypes()[0].getName();
						
						boolean isParamPrimitive = (targetMethods[j].getParameterTypes())[0].isPrimitive();
						
						if(objectArray[0]==null){
							// a null value cannot be passed to a primitive setter
							if(!isParamPrimitive){
							} else {
								continue;
							}
						} else {
							/*
							 * Amount conversion: a float with two digits after the decimal point
							 * is converted into the equivalent int in hundredths, or an int
							 * is converted back into a float with two digits after the decimal point
							 */
							if ((paramType.equals("int") || paramType.equals("java.lang.Integer")) && (returnType.equals("float") || returnType.equals("java.lang.Float"))){
								Float returnValue = (Float)objectArray[0];
								returnValue = new Float(returnValue.floatValue() * 100);
								Integer paramValue = new Integer(Math.round(returnValue.floatValue()));
								objectArray[0] = paramValue;
							}

							if ((paramType.equals("float") || paramType.equals("java.lang.Float")) && (returnType.equals("int") || returnType.equals("java.lang.Integer"))){
								Integer returnValue = (Integer)objectArray[0];
								float fReturnValue = returnValue.floatValue();
								Float paramValue = new Float(fReturnValue/100);
								objectArray[0] = paramValue;
							}
							/*
							 * Trim the String value for extra white Spaces
							 */
							if (paramType.equals("java.lang.String")){
								objectArray[0] = objectArray[0].toString().trim();
							}
						}

						if((paramType.equals("java.lang.Date") || paramType.equals("java.util.Date")) && returnType.equals("java.lang.String")){
							// a String value is not copied into a Date setter
						}else{
							targetMethods[j].invoke(target,objectArray);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Displays the values of all the "getxxx" methods of the object passed to it
	 * as an argument, skipping getters whose name ends in "Options"
	 * 
	 * @param obj
	 * @return All the values for this object or null
	 */
	public static String objectToString(Object obj) {
		StringBuffer stringBuffer = new StringBuffer();
		String opt = "Options";
		int optlen = opt.length();
		try {
			if(obj==null) return " ";
			Class objClass = obj.getClass();

			Method[] objMethods = objClass.getDeclaredMethods();

			for(int i=0;i<objMethods.length;i++) {
				String methodName = objMethods[i].getName();

				if( methodName.startsWith("get")){
					if( methodName.length()<optlen ||
							!methodName.substring(methodName.length()-optlen,methodName.length()).equals(opt)){
						stringBuffer.append(objMethods[i].getName().substring(3)
								+" : "
								+objMethods[i].invoke(obj,(Object[])null)
								+"\n"
						);
					}
				}

			}
		}
		catch(Exception e) {
			return null;
		}

		return stringBuffer.toString();
	}
	
	public static String objectToParamValueString(Object obj) throws Exception {
		StringBuffer stringBuffer = new StringBuffer();

		if(obj==null) return "";
		Class objClass = obj.getClass(); 

		Method[] objMethods = objClass.getDeclaredMethods(); 

		for(int i=0;i<objMethods.length;i++) { 
			String methodName = objMethods[i].getName(); 

			if( methodName.startsWith("get")){
				Object fieldValue = objMethods[i].invoke(obj,(Object[])null);
				if( fieldValue != null ){
					String value = fieldValue.toString();
					// empty and zero values are left out
					if( value.length() != 0 && !(value.equals( "0" )) )
					{
						stringBuffer.append(objMethods[i].getName().substring(3)
								+"="
								+objMethods[i].invoke(obj,(Object[])null)
								+"&");
					}
				}

			}
		}
		stringBuffer.append("ABC'");
		return stringBuffer.toString(); 
	}

	/**
	 * Returns an array of the get methods of the first class whose names
	 * are also declared in the second class
	 *  
	 * @param class1
	 * @param class2
	 * @return Array of the get methods common to both classes
	 * @throws Exception
	 */
	public static Method[] getCommonGetMethods(Class class1, Class class2) throws Exception {

		Vector methods = new Vector(); 
		Method[] methods1 = class1.getDeclaredMethods(); 
		Method[] methods2 = class2.getDeclaredMethods(); 

		Arrays.sort(methods1, new MethodComparator() ); 
		Arrays.sort(methods2, new MethodComparator() ); 

		for (int i = 0 ; i < methods1.length ; i++ ) { 
			if (methods1[i].getName().startsWith("get")) { 
				for (int j = 0 ; j < methods2.length ; j++ ) { 
					if(methods1[i].getName().equals(methods2[j].getName())) { 
						methods.add(methods1[i]); 
						break; 
					} 
				} 
			} 
		} 

		Method[] arrayMethods = new Method[methods.size()]; 
		for (int i = 0 ; i < arrayMethods.length ; i++) { 
			arrayMethods[i] = (Method)methods.get(i); 
		} 

		return arrayMethods; 
	} 

	/**
	 * Returns an array of methods representing all the get methods of the class
	 * passed to it
	 * 
	 * @param clazz
	 * @return an array of methods representing all the get methods of the class
	 *         passed to it
	 * @throws Exception
	 */
	public static Method[] getGetMethods(Class clazz) throws Exception{ 

		Vector methods = new Vector(); 
		Method[] clazzMethods = clazz.getDeclaredMethods(); 

		Arrays.sort(clazzMethods, new MethodComparator() ); 

		for(int i=0;i<clazzMethods.length;i++) { 
			if(clazzMethods[i].getName().startsWith("get")){ 
				methods.add(clazzMethods[i]); 
			} 
		} 

		Method[] arrayMethods = new Method[methods.size()]; 
		for (int i = 0 ; i < arrayMethods.length ; i++) { 
			arrayMethods[i] = (Method)methods.get(i); 
		} 

		return arrayMethods; 
	} 
	
	/**
	 * Resets the values of all the "setxxx" methods of the object passed to it
	 * as an argument to empty, zero or false (null for other types)
	 * 
	 * @param obj
	 */
	public static void resetObject(Object obj) {
		
		try {
			
			Class objClass = obj.getClass(); 
	
			Method[] objMethods = objClass.getDeclaredMethods(); 
			Arrays.sort(objMethods , new MethodComparator()); 
			for(int i=0;i<objMethods.length;i++) {
	
				if( objMethods[i].getName().startsWith("set")) {
	
					Class[] params = objMethods[i].getParameterTypes();
	
					Object[] objectArray = new Object[1]; 
	
					if( params[0].getName().equals("java.lang.String") ) {
						objectArray[0] = new String("");
					} else if(params[0].getName().equals("int")) {
						objectArray[0] = new Integer(0);
					} else if(params[0].getName().equals("short")) {
						objectArray[0] = new Short((short)0);
					} else if(params[0].getName().equals("long")) {
						objectArray[0] = new Long(0);
					} else if(params[0].getName().equals("boolean")) {
						objectArray[0] = new Boolean(false);
					} else if(params[0].getName().equals("float")) {
						objectArray[0] = new Float(0.0f);
					} else if(params[0].getName().equals("byte")) {
						objectArray[0] = new Byte("0");
					} else if(params[0].getName().equals("double")) {
						objectArray[0] = new Double(0.0);
					} else if(params[0].getName().equals("char")) {
						objectArray[0] = new Character('\0');
					}
					
					objMethods[i].invoke(obj,objectArray);
				}
	
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Converts a d/m/yyyy date into the form Date(yyyy,mm,dd)
	 */
	public static String reportDateFormat(String date){
		
		String[] dateArray =  date.split("/");
		String zero = "0";
		if( dateArray[0].length() == 1 ){dateArray[0] = zero.concat(dateArray[0]);}
		if( dateArray[1].length() == 1 ){dateArray[1] = zero.concat(dateArray[1]);}
		date = "Date("+dateArray[2]+","+dateArray[1]+","+dateArray[0]+")";
		System.out.println("Date : "+date);
		
		return date;
	}
	
}
