/*
 * Builds a sorted registry of transition instances from XML. It reads each transition element's id
 * and class attributes and instantiates the class once. Lookups by name, or at random, hand back
 * that same cached instance.
 */
package com.valvizo.ui.transitions;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransitionFactory {
   private static final Logger log = LoggerFactory.getLogger(TransitionFactory.class);
   private Map<String, Transition> transitionMap;

   public TransitionFactory(Element transitionsElement){
      this.transitionMap = new TreeMap<String, Transition>();
      // One try wraps the whole loop, so the first failing element (missing attribute, unknown
      // class, wrong type, no usable constructor) stops caching but keeps the transitions added
      // before it.
      try {
         // Cache Transition instances
         NodeList transitionList = transitionsElement.getElementsByTagName("transition");
         for (int i = 0; transitionList != null && i < transitionList.getLength(); i++){
            Node transitionNode = transitionList.item(i);
            String id = transitionNode.getAttributes().getNamedItem("id").getNodeValue();
            String className = transitionNode.getAttributes().getNamedItem("class").getNodeValue();
            log.debug("Adding " + id + " transition" + " (" + className + ')');
            Transition transition = (Transition) Class.forName(className, true, Thread.currentThread().getContextClassLoader()).newInstance();
            // A repeated id replaces the earlier instance.
            this.transitionMap.put(id, transition);
         }
      }catch (Exception e){
         log.warn("Failed to cache transitions", e);
      }
   }

   public int getTransitionCount(){
      return this.transitionMap.keySet().size();
   }

   public Set<String> getTransitionNames(){
      return this.transitionMap.keySet();
   }

   public Transition getTransition(String name){
      return this.transitionMap.get(name);
   }

   public Transition getRandomTransition(){
      int tCount = this.getTransitionCount();
      // index is in [0, count); with three names and Math.random() at 0.7, index is 2 and the
      // third name in sorted order is returned; an empty registry throws NoSuchElementException at
      // itr.next().
      int index = (int)(tCount * Math.random());
      Set<String> keys = this.transitionMap.keySet();
      Iterator<String> itr = keys.iterator();
      int i=0;
      while(i < index){
         itr.next();
         i++;
      }
      return this.transitionMap.get(itr.next());
   }

}
