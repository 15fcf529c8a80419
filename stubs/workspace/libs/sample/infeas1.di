2%variables
2%constraints
1%objective
infeas1%name
